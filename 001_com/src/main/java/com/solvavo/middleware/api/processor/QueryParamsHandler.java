package com.solvavo.middleware.api.processor;

/**
 * The query parameters of a request.
 */
public interface QueryParamsHandler {

	/**
	 * The value of the named parameter, or null when it is absent.
	 */
	String getParameter(String name);
}
