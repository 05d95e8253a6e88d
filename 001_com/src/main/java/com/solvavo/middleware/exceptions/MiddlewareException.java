package com.solvavo.middleware.exceptions;

/**
 * A failure reported by the middleware server's API.
 */
public class MiddlewareException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Use the other constructor to keep a cause and its stack trace.
	 */
	public MiddlewareException(String message) {
		super(message);
	}

	public MiddlewareException(String message, Throwable cause) {
		super(message, cause);
	}
}
