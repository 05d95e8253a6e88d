/*
 * String and URI helpers: null/blank tests, lenient number parsing that falls back to a default,
 * and trailing-slash trimming. compareURIs decides URI equality with the private getPort and
 * getUriPath. It ignores case in scheme and host, treats a missing http/https port as that
 * scheme's default, and ignores one trailing slash in the path.
 */
package com.wellato.api.util;

import com.wellato.api.common.CommonsConstants;
import com.wellato.mobilefabric.fendenor.Logger;

import java.net.URI;

import org.apache.commons.lang3.StringUtils;

public final class CommonUtils {

	private static final Logger LOGGER = Logger.getLogger(CommonUtils.class);

	/**
	 * Only null or "" count here, so " " is not empty but is blank for isNullOrBlank.
	 */
	public static boolean isNullOrEmpty(final String valueToCheck) {
		return valueToCheck == null || "".equals(valueToCheck);
	}

	public static boolean isNullOrBlank(final String valueToCheck) {
		return valueToCheck == null || "".equals(valueToCheck.trim());
	}

	/**
	 * Null or blank input returns the default without logging; Integer.parseInt does not trim, so
	 * " 5" or "2147483648" fail, log a warning and return the default.
	 */
	public static int asInt(final String stringValue, final int defaultValue) {
		int intValue = defaultValue;
		try {
			if (!isNullOrBlank(stringValue)) {
				intValue = Integer.parseInt(stringValue);
			}
		} catch (final NumberFormatException e) {
			LOGGER.W().warnLog(Logger.T, "Number format Exception while parsing {}", stringValue);
			LOGGER.W().warnLog(Logger.T, "{}", e);
		}
		return intValue;
	}

	/**
	 * Unlike the int and long variants, Double.parseDouble trims whitespace, so " 1.5" parses, and
	 * it also accepts "NaN" and "Infinity".
	 */
	public static double asDouble(final String stringValue, final double defaultValue) {
		double doubleValue = defaultValue;
		try {
			if (!isNullOrBlank(stringValue)) {
				doubleValue = Double.parseDouble(stringValue);
			}
		} catch (final NumberFormatException e) {
			LOGGER.W().warnLog(Logger.T, "Number format Exception while parsing {}", stringValue);
			LOGGER.W().warnLog(Logger.T, "{}", e);
		}
		return doubleValue;
	}

	public static long asLong(final String stringValue, final long defaultValue) {
		long longValue = defaultValue;
		try {
			if (!isNullOrBlank(stringValue)) {
				longValue = Long.parseLong(stringValue);
			}
		} catch (final NumberFormatException e) {
			LOGGER.W().warnLog(Logger.T, "Number format Exception while parsing {}", stringValue);
			LOGGER.W().warnLog(Logger.T, "{}", e);
		}
		return longValue;
	}

	/**
	 * Removes a single trailing slash only: "a//" becomes "a/", "/" becomes "", and blank input
	 * comes back unchanged.
	 */
	public static String removeFSlashFromEnd(String input) {
		if (!isNullOrBlank(input) && input.endsWith("/"))
			input = input.substring(0, input.length() - 1);
		return input;
	}

	/**
	 * Gets the URI's path. 
	 * If the path is empty, an empty string is returned; if it ends with a path separator, the separator is cut off. 
	 */
	private static String getUriPath(URI uri) {
		if (uri != null && StringUtils.isNotEmpty(uri.getPath())) {
			String path = uri.getPath();
			int pathLength = path.length();
			// Trailing slash should be ignored
			if (path.endsWith("/")) {
				return path.substring(0, pathLength - 1);
			} else {
				return path;
			}
		}

		return "";
	}

	/**
	 * Query and fragment are ignored and the path compares case-sensitively; if either URI is null
	 * the result is false, even when both are.
	 */
	public static boolean compareURIs(URI uri1, URI uri2) {
		if (uri1 != null && uri2 != null) {
			return StringUtils.equalsIgnoreCase(uri1.getScheme(), uri2.getScheme())
					&& StringUtils.equalsIgnoreCase(uri1.getHost(), uri2.getHost())
					&& getPort(uri1) == getPort(uri2)
					&& StringUtils.equals(getUriPath(uri1), getUriPath(uri2));
		}
		
		return false;
	}

	/**
	 * A port-less URI with a scheme other than http or https keeps -1, so two such URIs match on
	 * port.
	 */
	private static int getPort(URI uri) {
		if (uri == null) {
			return -1;
		}
		
		// If no port was specified, uri.getPort() returns -1; in that case we return the default ports for known schemes.
		int port = uri.getPort();
		if (port == -1) {
			String scheme = uri.getScheme();
			if (StringUtils.equalsIgnoreCase(scheme, "https")) {
				return CommonsConstants.DEFAULT_HTTPS_PORT;
			}
			if (StringUtils.equalsIgnoreCase(scheme, "http")) {
				return CommonsConstants.DEFAULT_HTTP_PORT;
			}
		}
		
		return port;
	}
	private CommonUtils() {

	}
}
