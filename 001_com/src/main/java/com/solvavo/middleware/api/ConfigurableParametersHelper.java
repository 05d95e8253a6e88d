package com.solvavo.middleware.api;

/**
 * Read access to the server properties configured for the application.
 */
public interface ConfigurableParametersHelper {

	/**
	 * The value of the named server property, or null when it is not configured.
	 */
	String getServerProperty(String propertyName);
}
