package com.solvavo.middleware.api;

import com.solvavo.middleware.api.processor.IdentityHandler;
import com.solvavo.middleware.exceptions.MiddlewareException;

/**
 * Entry point the middleware server hands to custom code for the request being served: its
 * configuration, its operation, its identity and the invocation of other services.
 */
public interface ServicesManager {

	ConfigurableParametersHelper getConfigurableParametersHelper() throws MiddlewareException;

	/**
	 * The operation being served by the current request.
	 */
	OperationData getOperationData() throws MiddlewareException;

	/**
	 * The identity of the user of the current request; fails with MiddlewareException when it
	 * cannot be had.
	 */
	IdentityHandler getIdentityHandler() throws MiddlewareException;

	/**
	 * Gives a builder of OperationData, the type getRequestBuilder takes to target another
	 * operation.
	 */
	OperationDataBuilder getOperationDataBuilder();

	/**
	 * A builder of a request to the given operation.
	 */
	ServiceRequestBuilder getRequestBuilder(OperationData operationData) throws MiddlewareException;
}
