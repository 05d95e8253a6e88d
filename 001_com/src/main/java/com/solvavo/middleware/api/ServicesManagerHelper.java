package com.solvavo.middleware.api;

import javax.servlet.http.HttpServletRequest;

/**
 * Finds the ServicesManager that the middleware server hands in. Both lookups return null until
 * the server has handed one in.
 */
public final class ServicesManagerHelper {

	/**
	 * Volatile, so a manager set on one thread is seen by every later lookup on other threads.
	 */
	private static volatile ServicesManager servicesManager;

	private ServicesManagerHelper() {
	}

	/**
	 * Called by the server with the ServicesManager that serves its requests.
	 */
	public static void setServicesManager(ServicesManager servicesManager) {
		ServicesManagerHelper.servicesManager = servicesManager;
	}

	public static ServicesManager getServicesManager() {
		return servicesManager;
	}

	/**
	 * Ignores the request; gives the same manager as getServicesManager().
	 */
	public static ServicesManager getServicesManager(HttpServletRequest httpServletRequest) {
		return servicesManager;
	}
}
