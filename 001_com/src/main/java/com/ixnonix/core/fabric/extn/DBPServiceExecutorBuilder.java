/*
 * Gathers the settings for a DBPServiceExecutor through chained setters and hands them unchanged
 * to its constructor. Each with method overwrites its field and returns this, so a later call
 * replaces an earlier one. build checks only the two ids; with no context or token set, the
 * executor falls back to the helper's services manager and a null token.
 */
package com.ixnonix.core.fabric.extn;

import com.ixnonix.core.error.DBPApplicationException;
import com.ixnonix.core.error.DBPCoreErrorCodes;
import com.solvavo.middleware.api.processor.manager.FabricRequestManager;
import com.solvavo.middleware.controller.DataControllerRequest;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Builder for DBPServiceExecutor.
 * 
 * serviceId and operationId are required; objectId, request parameters,
 * request headers and pass-through output are optional. The auth token and
 * services manager come from the DataControllerRequest if set, otherwise from
 * the FabricRequestManager if set, otherwise the given fabric auth token is
 * used.
 *
 */
public final class DBPServiceExecutorBuilder {

	private String serviceId;
	private String objectId;
	private String operationId;
	private Map<String, Object> requestParameters;
	private Map<String, Object> requestHeaders;
	private String fabricAuthToken;
	private DataControllerRequest dataControllerRequest;
	private FabricRequestManager fabricRequestManager;
	/**
	 * Defaults to false, so getResponse takes the JSON path and getContent throws unless
	 * withPassThroughOutput(true) was called.
	 */
	private boolean isPassThroughOutput;

	/**
	 * Private, so instances come only from builder().
	 */
	private DBPServiceExecutorBuilder() {
	}

	public static DBPServiceExecutorBuilder builder() {
		return new DBPServiceExecutorBuilder();
	}

	public DBPServiceExecutorBuilder withServiceId(String serviceId) {
		this.serviceId = serviceId;
		return this;
	}

	public DBPServiceExecutorBuilder withObjectId(String objectId) {
		this.objectId = objectId;
		return this;
	}

	public DBPServiceExecutorBuilder withOperationId(String operationId) {
		this.operationId = operationId;
		return this;
	}

	public DBPServiceExecutorBuilder withRequestParameters(Map<String, Object> requestParameters) {
		this.requestParameters = requestParameters;
		return this;
	}

	public DBPServiceExecutorBuilder withRequestHeaders(Map<String, Object> requestHeaders) {
		this.requestHeaders = requestHeaders;
		return this;
	}

	public DBPServiceExecutorBuilder withFabricAuthToken(String fabricAuthToken) {
		this.fabricAuthToken = fabricAuthToken;
		return this;
	}

	public DBPServiceExecutorBuilder withDataControllerRequest(DataControllerRequest dataControllerRequest) {
		this.dataControllerRequest = dataControllerRequest;
		return this;
	}

	public DBPServiceExecutorBuilder withFabricRequestManager(FabricRequestManager fabricRequestManager) {
		this.fabricRequestManager = fabricRequestManager;
		return this;
	}

	public DBPServiceExecutorBuilder withPassThroughOutput(boolean isPassThroughOutput) {
		this.isPassThroughOutput = isPassThroughOutput;
		return this;
	}
	
	public DBPServiceExecutor build() throws DBPApplicationException {
		// isAnyBlank rejects null, empty or whitespace-only values for either id, so an
		// operationId of "  " also throws here.
		if (StringUtils.isAnyBlank(serviceId, operationId)) {
			throw new DBPApplicationException(DBPCoreErrorCodes.SERVICE_EXECUTION_ERROR, "Service Id and Operation Id cannot be null");
		}
		// The same map references are handed over, and the executor builds its request
		// immediately, so build can also throw for failures past the id check; each call yields a
		// new executor.
		return new DBPServiceExecutor(serviceId, objectId, operationId, requestParameters, requestHeaders,
				fabricAuthToken, dataControllerRequest, fabricRequestManager, isPassThroughOutput);
	}

}
