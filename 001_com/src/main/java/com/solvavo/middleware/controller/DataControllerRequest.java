package com.solvavo.middleware.controller;

import com.solvavo.middleware.api.ServicesManager;

import java.util.Iterator;

import javax.servlet.http.HttpSession;

/**
 * The request handed to integration service code.
 */
public interface DataControllerRequest {

	/**
	 * The value of the named header, or null when it is absent.
	 */
	String getHeader(String name);

	/**
	 * The named request attribute; the query parameters are the Map attribute "queryparams".
	 */
	Object getAttribute(String name);

	/**
	 * A fresh iterator on each call.
	 */
	Iterator<String> getAttributeNames();

	/**
	 * Null when the request has no session.
	 */
	HttpSession getSession();

	/**
	 * The services manager of this request, for configuration, identity and calls to other
	 * services.
	 */
	ServicesManager getServicesManager();
}
