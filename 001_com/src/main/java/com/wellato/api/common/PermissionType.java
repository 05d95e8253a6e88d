/*
 * Maps HTTP methods to permission letters and checks a request against authorisation claims.
 * isValidResourceAccess parses the claims and unions the permissions of every resource entry that
 * matches the requested resource. validatePermissions then looks in that union for the request's
 * letter, either plain or with a "g:" prefix. When the request is not a method name, it looks for
 * the raw permission string instead.
 */
package com.wellato.api.common;

import com.wellato.api.auth.common.AuthzClaims;
import com.wellato.api.util.CommonUtils;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public enum PermissionType {
	/**
	 * PUT and PATCH both map to "u", and GET and HEAD both to "r", so a grant meant for one of a
	 * pair also allows the other.
	 */
	GET("r"), PUT("u"), POST("c"), DELETE("d"), PATCH("u"), HEAD("r");
	/**
	 * Enum.name() still returns the constant name; only toString returns this letter.
	 */
	private String name;
	private static final Logger LOGGER = Logger.getLogger(PermissionType.class);

	private PermissionType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Validate the requested resource and permission for access in the claims.
	 * For Permission match, the claims should contain the required permission or in qualified form
	 * @param authzClaims
	 *            : String, resource and permission map for an identity.
	 * @param requestedResource
	 *            : ServiceResource, requested resource that needs to be accessed.
	 * @param requestedPerm
	 *            : String, requested permission type(GET,POST,PUT,DELETE..)
	 * 
	 * @return boolean,true if access allowed,false otherwise.
	 */
	public static boolean isValidResourceAccess(String authzClaims, ServiceResource requestedResource,
			String requestedPerm) {
		if (CommonUtils.isNullOrBlank(authzClaims)) {
			LOGGER.D().debugLog(Logger.T, "Token has empty authZ claims, returning false");
			return false;
		}
		// Any exception, such as from malformed claims, is logged and the method returns false, so
		// access is denied rather than an error raised.
		try {
			final AuthzClaims claims = new AuthzClaims(authzClaims);
			boolean matchFound = false;
			final Set<String> permissionsMatch = new HashSet<>();
			for (Map.Entry<String, List<String>> entry : claims.getPermissions().entrySet()) {
				final List<String> permissions = entry.getValue();
				// An entry with a null permission list is skipped even when its resource matches;
				// permissions from every other matching entry are merged together.
				if (permissions != null && requestedResource.match(entry.getKey())) {
					matchFound = true;
					permissionsMatch.addAll(permissions);
				}
			}
			if (!matchFound) {
				LOGGER.D().debugLog(Logger.T, "requested resource [{}] did not match any resource in claims",
						requestedResource.getFullyQualifiedResource());
				return false;
			}
			return validatePermissions(permissionsMatch, requestedPerm);
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "{}", e);
		}
		return false;
	}

	private static boolean validatePermissions(Set<String> permissions, String requestedPerm) {
		final PermissionType mappedPermType = getMappedPermission(requestedPerm);
		if (mappedPermType != null) {
			requestedPerm = mappedPermType.toString();
			// For example, "PATCH" maps to "u", so a claim of "u", "U" or "g:u" matches.
			String qualifiedPerm = String.format("%s:%s", "g", requestedPerm);
			for (String perm : permissions) {
				if (perm.equalsIgnoreCase(requestedPerm) || perm.equalsIgnoreCase(qualifiedPerm)) {
					LOGGER.D().debugLog(Logger.T, "Successful match of claims permission [{}] to requested permission [{}]",
							perm, qualifiedPerm);
					return true;
				}
			}
		} else {
			// Reached when the request is not a constant name, including lowercase "get", since
			// valueOf is case-sensitive; the raw string is compared ignoring case, with no "g:"
			// form.
			for (String perm : permissions) {
				if (perm.equalsIgnoreCase(requestedPerm)) {
					LOGGER.D().debugLog(Logger.T, "Successful match of claims permission [{}] to requested permission [{}]",
							perm, requestedPerm);
					return true;
				}
			}
		}
		LOGGER.D().debugLog(Logger.T, "No match found for requested permission [{}] in claims", requestedPerm);
		return false;
	}

	private static PermissionType getMappedPermission(String requestedPerm) {
		// valueOf throws IllegalArgumentException for an unknown name, which becomes null here. A
		// null requestedPerm instead throws NullPointerException, which reaches the catch in
		// isValidResourceAccess and yields false.
		try {
			return PermissionType.valueOf(requestedPerm);
		} catch (IllegalArgumentException ex) {
			return null;
		}
	}
}
