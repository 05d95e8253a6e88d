package com.solvavo.middleware.api.processor;

/**
 * The headers of a request.
 */
public interface HeadersHandler {

	/**
	 * The value of the named header, or null when it is absent.
	 */
	String getHeader(String name);
}
