package com.solvavo.middleware.api.processor;

import com.solvavo.middleware.api.UserProfile;

import java.util.Map;

/**
 * Stands in for the middleware server's IdentityHandler: the security attributes of the user's
 * session, the application and the user profile are the ones it is made with.
 */
public class InProcessIdentityHandler implements IdentityHandler {

	private final Map<String, Object> securityAttributes;
	private final String appId;
	private final String appName;
	private final UserProfile userProfile;

	public InProcessIdentityHandler(Map<String, Object> securityAttributes) {
		this(securityAttributes, null, null, null);
	}

	public InProcessIdentityHandler(Map<String, Object> securityAttributes, String appId, String appName, UserProfile userProfile) {
		this.securityAttributes = securityAttributes;
		this.appId = appId;
		this.appName = appName;
		this.userProfile = userProfile;
	}

	@Override
	public Map<String, Object> getSecurityAttributes() {
		return securityAttributes;
	}

	@Override
	public String getAppId() {
		return appId;
	}

	@Override
	public String getAppName() {
		return appName;
	}

	@Override
	public UserProfile getUserProfile() {
		return userProfile;
	}
}
