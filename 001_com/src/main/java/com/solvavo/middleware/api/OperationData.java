package com.solvavo.middleware.api;

/**
 * Identifies an operation of a service (and of an object, for object services).
 */
public interface OperationData {

	String getServiceId();

	/**
	 * Null for operations of integration services.
	 */
	String getObjectId();

	String getOperationId();

	/**
	 * Null when the operation has no security level configured.
	 */
	OperationSecurityLevel getSecurityLevel();
}
