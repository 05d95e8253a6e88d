package com.ixnonix.core.dto;

import com.ixnonix.core.api.DBPDTO;

import java.util.List;

/**
 * The permissions that a service operation requires, as loaded by the consuming product's
 * ServicePermissionsBusinessDelegate. objectId is the object of an object service operation.
 */
public class ServicePermissionsDTO implements DBPDTO {

	private static final long serialVersionUID = 1L;

	private String serviceId;
	private String objectId;
	private String operationId;
	private List<String> permissions;

	public ServicePermissionsDTO(String serviceId, String objectId, String operationId, List<String> permissions) {
		this.serviceId = serviceId;
		this.objectId = objectId;
		this.operationId = operationId;
		this.permissions = permissions;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getOperationId() {
		return operationId;
	}

	public List<String> getPermissions() {
		return permissions;
	}
}
