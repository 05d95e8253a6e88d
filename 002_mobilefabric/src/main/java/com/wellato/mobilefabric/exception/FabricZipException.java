/*
 * Checked exception for failures in zip handling, with a message and an optional cause.
 */
package com.wellato.mobilefabric.exception;

public class FabricZipException extends Exception {

	private static final long serialVersionUID = 1L;

	public FabricZipException(String message, Throwable cause) {
		super(message, cause);
	}

	public FabricZipException(String message) {
		this(message, null);
	}

}
