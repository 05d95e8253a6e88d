/*
 * Holds an array of roles and a map from resource to permission set, serialisable to XML and to
 * JSON with null fields left out. merge folds another instance into this one in place: roles
 * become the set union and permission sets are unioned per resource.
 */
package com.wellato.api.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.wellato.mobilefabric.fendenor.Logger;

import flexjson.JSONSerializer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AccessControlInfo {
	private static final Logger LOGGER = Logger.getLogger(AccessControlInfo.class);
	private String[] roles;
	private Map<String, Set<String>> permissions;

	/**
	 * Starts with an empty array and an empty mutable HashMap so merge can add to them. A map
	 * passed to the other constructor or to setPermissions is stored as given and later changed by
	 * merge, so it must be mutable.
	 */
	public AccessControlInfo(){
		this(new String[0], new HashMap<String, Set<String>>());
	}

	public AccessControlInfo(String[] roles, Map<String, Set<String>> permissions) {
		super();
		setRoles(roles);
		setPermissions(permissions);
	}

	public String[] getRoles() {
		return roles;
	}

	public void setRoles(String[] roles) {
		this.roles = roles;
	}

	public Map<String, Set<String>> getPermissions() {
		return permissions;
	}

	public void setPermissions(Map<String, Set<String>> permissions) {
		this.permissions = permissions;
	}

	@Override
	public String toString() {
		// flexjson deep-serialises the whole object, dropping every class property, and the result
		// is debug-logged on each call.
		String serializedClaims = new JSONSerializer().exclude("*.class").deepSerialize(this);
		LOGGER.D().debugLog(Logger.T, "Serialized Claims : {}", serializedClaims);
		return serializedClaims;
	}

	/**
	 * API to merge app claims into these claims.
	 * 
	 * @param appClaims
	 *            : org-app admin specific claims; ignored when null.
	 */
	public void merge(AccessControlInfo appClaims) {
		if (appClaims == null) {
			LOGGER.D().debugLog(Logger.T, "Abort merge of {} with  NULL claims", toString());
			return;
		}
		// Roles from both sides go through a HashSet, so duplicates collapse and order is lost:
		// {admin, member} merged with {member, billing} gives three roles in any order. A null
		// role array on either side throws NullPointerException.
		this.roles = mergeRoles(this.roles, appClaims.roles);
		mergePermissions(this.permissions, appClaims.permissions);
	}

	private static String[] mergeRoles(String[] leftRoles, String[] rightRoles) {
		Set<String> roleList = new HashSet<>(Arrays.asList(leftRoles));
		roleList.addAll(Arrays.asList(rightRoles));
		return roleList.toArray(new String[] {});
	}

	private static void mergePermissions(Map<String, Set<String>> mainPerms, Map<String, Set<String>> permsToMerge) {
		// Existing sets in this map are extended in place, and a missing resource gets a fresh
		// HashSet, so sets from appClaims are copied rather than shared. A null set in
		// permsToMerge throws NullPointerException.
		for (String resource : permsToMerge.keySet()) {
			Set<String> permissions;
			if (mainPerms.containsKey(resource)) {
				permissions = mainPerms.get(resource);
			} else {
				permissions = new HashSet<>();
				mainPerms.put(resource, permissions);
			}
			// add all perms from right to the existing ones
			permissions.addAll(permsToMerge.get(resource));
		}
	}
}
