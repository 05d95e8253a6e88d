/*
 * Three caller levels for an operation, each bound to a fixed security name string that
 * getSecurityName returns unchanged.
 */
package com.solvavo.middleware.api;

/**
 * Who may call an operation.
 */
public enum OperationSecurityLevel {
	AUTHENTICATED_APP_USER("authenticatedAppUser"), ANONYMOUS_APP_USER("anonymousAppUser"), PUBLIC("public");

	private final String securityName;

	OperationSecurityLevel(String securityName) {
		this.securityName = securityName;
	}

	public String getSecurityName() {
		return securityName;
	}
}
