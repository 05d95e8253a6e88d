/*
 * Reads JVM and host facts from the runtime MXBean, from Runtime and from system properties. Each
 * method returns a String, or null where a property is unset. The methods share only the MXBean
 * and can be called in any order.
 */
package com.wellato.mobilefabric.diagnosis.defaults.features.utility;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

/**
 * This class contains static methods for System variables that can be obtained
 * using java API's.
 *
 */
public final class SystemVariablesFeatureUtility {

	/**
	 * The platform runtime bean is a single instance for the JVM, so it is fetched once.
	 */
	private static RuntimeMXBean runtimeBean = ManagementFactory.getRuntimeMXBean();

	public static Object getVMName() {
		return runtimeBean.getVmName();
	}

	public static Object getVMVendor() {
		return runtimeBean.getVmVendor();
	}

	public static Object getVMVersion() {
		return runtimeBean.getVmVersion();
	}

	public static Object getBootstrapClasspath() {
		String bootClasspath;
		try {
			// This throws UnsupportedOperationException on a JVM without a boot class path, as on
			// Java 9 and later.
			bootClasspath = runtimeBean.getBootClassPath();
		} catch (UnsupportedOperationException ex) {
			bootClasspath = "boot classpath not supported for this version of java";
		}
		return bootClasspath;
	}

	public static Object getClasspath() {
		return runtimeBean.getClassPath();
	}

	public static Object getAvailableProcessorsForJava() {
		// The count can change while the JVM runs and is returned as a String, for example "8".
		int procAvailable = Runtime.getRuntime().availableProcessors();
		return String.valueOf(procAvailable);
	}

	public static Object getUserHomeDir() {
		// System.getProperty gives null when the property is not set.
		return System.getProperty("user.home");
	}

	public static Object getJavaHome() {
		return System.getProperty("java.home");
	}

	private SystemVariablesFeatureUtility() {

	}

}
