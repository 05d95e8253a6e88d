package com.solvavo.middleware.api;

import com.solvavo.middleware.exceptions.MiddlewareException;

/**
 * Builds the OperationData of a service operation.
 */
public interface OperationDataBuilder {

	OperationDataBuilder withServiceId(String serviceId);

	OperationDataBuilder withObjectId(String objectId);

	OperationDataBuilder withOperationId(String operationId);

	OperationDataBuilder withVersion(String version);

	/**
	 * Fails when the server does not serve the operation.
	 */
	OperationData build() throws MiddlewareException;

	/**
	 * Builds without checking that the server serves the operation.
	 */
	OperationData buildQuietly();
}
