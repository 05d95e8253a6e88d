package com.solvavo.middleware.api;

import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.MiddlewareException;

import org.apache.http.entity.BufferedHttpEntity;

/**
 * A built request to a service operation; each call invokes the service once.
 */
public interface ServiceRequest {

	/**
	 * The response as a Result; each call invokes the service again rather than returning an
	 * earlier Result.
	 */
	Result invokeServiceAndGetResult() throws MiddlewareException;

	/**
	 * The service's response as JSON text.
	 */
	String invokeServiceAndGetJson() throws MiddlewareException;

	/**
	 * The raw response of a pass-through service.
	 */
	BufferedHttpEntity invokePassThroughServiceAndGetEntity() throws MiddlewareException;
}
