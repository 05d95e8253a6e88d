/*
 * Loads java.util.Properties from a path, a File, a classpath resource or a stream without
 * throwing checked exceptions. A missing file or resource gives empty properties. A read error is
 * logged and returns whatever was read before the failure. The file and resource loaders open a
 * stream and hand it to loadQuietlyAndCloseStream, which closes it after loadQuietly reads it.
 */
package com.solvavo.middleware.common;

import com.wellato.mobilefabric.fendenor.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

public final class PropertiesHelper {

	private final static Logger LOGGER = Logger.getLogger(PropertiesHelper.class);

	public static java.util.Properties loadQuietlyFromFile (final String propertyFile) {
		return loadQuietlyFromFile(new File(propertyFile));
	}

	public static java.util.Properties loadQuietlyFromFile (File propertyFile) {
		try {
			// FileInputStream also throws FileNotFoundException for a directory or an unreadable
			// file, so those cases give empty properties too.
			return loadQuietlyAndCloseStream(new FileInputStream(propertyFile));
		} catch (final FileNotFoundException e) {
			LOGGER.D().debugLog(Logger.T, "Properties file {} not found", propertyFile);
			LOGGER.D().debugLog(Logger.T, "{}", e);
			return new java.util.Properties ();
		}
	}

	public static java.util.Properties loadQuietlyFromResource (Class<?> clazz, String resourceName) {
		// Class.getResourceAsStream returns null for an absent resource, which yields empty properties.
		InputStream in = clazz.getResourceAsStream(resourceName);
		return in == null ? new java.util.Properties () : loadQuietlyAndCloseStream(in);
	}

	public static java.util.Properties loadQuietlyAndCloseStream (InputStream in) {
		try {
			return loadQuietly(in);
		} finally {
			// This is in finally, so the stream is closed even when load throws an unchecked
			// exception, and errors on close are ignored.
			IOUtils.closeQuietly(in, null);
		}
	}

	/**
	 * This method leaves the stream open, so the caller still owns it and must close it.
	 */
	public static java.util.Properties loadQuietly (InputStream in) {
		final Properties props = new Properties();
		try {
			props.load(in);
		} catch (IOException e) {
			LOGGER.E().errorLog(Logger.T, "Failed to load properties", e);
		}
		return props;
	}

	private PropertiesHelper() {}
}
