/*
 * Parses a JSON claims string with flexjson and keeps its "roles" list and its "permissions" map
 * of resource to permission names for the checks below; getAs casts unchecked, so a missing key
 * leaves that field null.
 */
package com.wellato.api.auth.common;

import flexjson.JSONDeserializer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthzClaims {
	private final List<String> roles;
	private final Map<String, List<String>> permissions;
	private final Map<String, Object> claims;

	public AuthzClaims(final String authzClaims) {
		final JSONDeserializer<HashMap<String, Object>> deser = new JSONDeserializer<>();
		this.claims = deser.deserialize(authzClaims);
		this.permissions = getAs(claims, "permissions");
		this.roles = getAs(claims, "roles");
	}

	/**
	 * True only if the resource is listed and its list holds every required name: with
	 * {"acct":["read","write"]}, a check for ["read"] gives true, ["delete"] gives false, and an
	 * empty list gives true for any listed resource.
	 */
	public boolean hasPermissionOnResource(final String resource, final List<String> requiredPermissions) {
		return (this.permissions != null) && this.permissions.containsKey(resource)
				&& this.permissions.get(resource).containsAll(requiredPermissions);
	}

	public boolean hasRoles(final List<String> rolesToCheck) {
		return (roles != null) && roles.containsAll(rolesToCheck);
	}

	public List<String> getRoles() {
		return this.roles;
	}

	public Map<String, List<String>> getPermissions() {
		return this.permissions;
	}

	public Map<String, Object> getClaims() {
		return this.claims;
	}

	private static <T> T getAs(final Map<String, Object> map, final String key) {
		return (T) map.get(key);
	}
}
