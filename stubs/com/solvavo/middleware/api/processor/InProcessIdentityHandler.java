package com.solvavo.middleware.api.processor;

import java.util.Map;

/**
 * Stands in for the middleware server's IdentityHandler: the security attributes of the user's
 * session are the ones it is made with.
 */
public class InProcessIdentityHandler implements IdentityHandler {

	private final Map<String, Object> securityAttributes;

	public InProcessIdentityHandler(Map<String, Object> securityAttributes) {
		this.securityAttributes = securityAttributes;
	}

	@Override
	public Map<String, Object> getSecurityAttributes() {
		return securityAttributes;
	}
}
