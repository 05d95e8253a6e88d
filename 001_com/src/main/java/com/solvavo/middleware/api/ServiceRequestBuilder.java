package com.solvavo.middleware.api;

import com.solvavo.middleware.exceptions.MiddlewareException;

import java.util.Map;

/**
 * Builds a request to a service operation; every part is optional and may be null.
 */
public interface ServiceRequestBuilder {

	ServiceRequestBuilder withInputs(Map<String, Object> inputs);

	ServiceRequestBuilder withHeaders(Map<String, Object> headers);

	ServiceRequestBuilder withAuthorizationToken(String authorizationToken);

	ServiceRequestBuilder withAttributes(Map<String, Object> attributes);

	ServiceRequestBuilder withSessionMap(Map<String, Object> sessionMap);

	/**
	 * Parts never set count as null, which every part allows; fails with MiddlewareException when
	 * the request cannot be built.
	 */
	ServiceRequest build() throws MiddlewareException;
}
