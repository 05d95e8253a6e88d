package com.solvavo.middleware.api.processor;

import com.solvavo.middleware.api.UserProfile;
import com.solvavo.middleware.exceptions.MiddlewareException;

import java.util.Map;

/**
 * The identity of the user of the current request.
 */
public interface IdentityHandler {

	/**
	 * The security attributes of the user's session, such as "user_attributes".
	 */
	Map<String, Object> getSecurityAttributes() throws MiddlewareException;

	/**
	 * The id of the current request's application; fails with MiddlewareException when it cannot
	 * be found.
	 */
	String getAppId() throws MiddlewareException;

	/**
	 * Null when the server has no application identifiers.
	 */
	String getAppName() throws MiddlewareException;

	/**
	 * The user's profile, a Serializable data class.
	 */
	UserProfile getUserProfile() throws MiddlewareException;
}
