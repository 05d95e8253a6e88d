/*
 * Wraps one call to a middleware service. The constructor stores the ids, inputs, headers and
 * calling context, then builds a single ServiceRequest at once. The token and services manager
 * come from the DataControllerRequest if set, else the FabricRequestManager, else the explicit
 * token with the helper's services manager. The three public methods each invoke that prebuilt
 * request and return it as a Result, a string or the pass-through body stream. Every failure
 * surfaces as a DBPApplicationException with SERVICE_EXECUTION_ERROR.
 */
package com.ixnonix.core.fabric.extn;

import com.ixnonix.core.error.DBPApplicationException;
import com.ixnonix.core.error.DBPCoreErrorCodes;
import com.ixnonix.core.util.DBPUtils;
import com.solvavo.middleware.api.OperationData;
import com.solvavo.middleware.api.ServiceRequest;
import com.solvavo.middleware.api.ServiceRequestBuilder;
import com.solvavo.middleware.api.ServicesManager;
import com.solvavo.middleware.api.ServicesManagerHelper;
import com.solvavo.middleware.api.processor.manager.FabricRequestManager;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.dataobject.Result;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * This class represents the abstraction over Fabric service invocation, allowing
 * to get result or response or content based on the builder.
 *
 */
public final class DBPServiceExecutor {

	private String serviceId;
	private String objectId;
	private String operationId;
	private Map<String, Object> requestParameters;
	private Map<String, Object> requestHeaders;
	private String fabricAuthToken;
	private DataControllerRequest dataControllerRequest;
	private FabricRequestManager fabricRequestManager;
	/**
	 * Decides whether getResponse reads a pass-through entity or a JSON string, and whether
	 * getContent is allowed at all.
	 */
	private boolean isPassThroughOutput;
	/**
	 * Assigned once in the constructor; getResult, getResponse and getContent all invoke this same
	 * request object.
	 */
	private ServiceRequest serviceRequest;

	protected DBPServiceExecutor(String serviceId, String objectId, String operationId,
			Map<String, Object> requestParameters, Map<String, Object> requestHeaders, String fabricAuthToken,
			DataControllerRequest dataControllerRequest, FabricRequestManager fabricRequestManager,
			boolean isPassThroughOutput) throws DBPApplicationException {
		this.serviceId = serviceId;
		this.objectId = objectId;
		this.operationId = operationId;
		this.requestParameters = requestParameters;
		this.requestHeaders = requestHeaders;
		this.fabricAuthToken = fabricAuthToken;
		this.dataControllerRequest = dataControllerRequest;
		this.fabricRequestManager = fabricRequestManager;
		this.isPassThroughOutput = isPassThroughOutput;
		// Building here means any exception from resolving the services manager or the request
		// builder is raised at construction, wrapped the same way as invocation failures.
		try {
			this.serviceRequest = buildServiceRequest();
		} catch (Exception e) {
			throw new DBPApplicationException(DBPCoreErrorCodes.SERVICE_EXECUTION_ERROR, getExceptionMessage(), e);
		}
	}

	private ServiceRequest buildServiceRequest() throws Exception {
		// The order fixes precedence: a DataControllerRequest wins even if a FabricRequestManager
		// or token is also set, and fabricAuthToken is read only when both contexts are null. Only
		// the first branch supplies request and session attributes.
		if (dataControllerRequest != null) {
			return buildServiceRequest(DBPUtils.getKonyAuthToken(dataControllerRequest),
					DBPUtils.getRequestAttributesMap(dataControllerRequest),
					DBPUtils.getSessionAttributesMap(dataControllerRequest),
					dataControllerRequest.getServicesManager());
		} else if (fabricRequestManager != null) {
			return buildServiceRequest(DBPUtils.getKonyAuthToken(fabricRequestManager), null, null,
					fabricRequestManager.getServicesManager());
		} else {
			return buildServiceRequest(fabricAuthToken, null, null, ServicesManagerHelper.getServicesManager());
		}
	}

	private ServiceRequest buildServiceRequest(String konyAuthToken, Map<String, Object> requestAttributes,
			Map<String, Object> sessionAttributes, ServicesManager servicesManager) throws Exception {
		// A null session map is replaced with an empty one, so withSessionMap never gets null; the
		// request attributes stay null on the last two paths.
		if (sessionAttributes == null) {
			sessionAttributes = new HashMap<>();
		}
		// An empty or whitespace-only token is turned into null, so no blank authorization value
		// is passed to the request builder.
		if (StringUtils.isBlank(konyAuthToken)) {
			konyAuthToken = null;
		}
		// objectId is passed as given, null or blank included; only serviceId and operationId were
		// checked by the builder.
		OperationData operationData = servicesManager.getOperationDataBuilder().withServiceId(serviceId)
				.withObjectId(objectId).withOperationId(operationId).buildQuietly();
		ServiceRequestBuilder requestBuilder = servicesManager.getRequestBuilder(operationData);
		requestBuilder.withInputs(requestParameters).withHeaders(requestHeaders).withAuthorizationToken(konyAuthToken)
				.withAttributes(requestAttributes).withSessionMap(sessionAttributes);
		return requestBuilder.build();
	}

	/**
	 * The object id is skipped when blank, e.g. serviceId "S", objectId null, operationId "op"
	 * gives "...with ServiceId: S, OperationId: op.".
	 */
	private String getExceptionMessage() {
		StringBuilder message = new StringBuilder();
		message.append("Exception occured while invoking a Fabric service with ServiceId: ").append(serviceId);
		if (StringUtils.isNotBlank(objectId)) {
			message.append(", ObjectId: ").append(objectId);
		}
		message.append(", OperationId: ").append(operationId).append(".");
		return message.toString();
	}

	/**
	 * Invokes a Fabric service and returns the Result object as response.
	 * 
	 * @return
	 * @throws DBPApplicationException
	 */
	public Result getResult() throws DBPApplicationException {
		try {
			// Any invocation exception is rethrown with the same code and message as construction
			// failures, keeping the cause.
			return serviceRequest.invokeServiceAndGetResult();
		} catch (Exception e) {
			throw new DBPApplicationException(DBPCoreErrorCodes.SERVICE_EXECUTION_ERROR, getExceptionMessage(), e);
		}
	}

	/**
	 * Invokes a Fabric service and returns the string as response.
	 * Supports both passthrough based and entire dataset based service configurations.
	 * 
	 * @return
	 * @throws DBPApplicationException
	 */
	public String getResponse() throws DBPApplicationException {
		try {
			if (isPassThroughOutput) {
				// The body is read as a buffered entity and decoded with UTF-8 as the fallback
				// charset when the entity declares none.
				BufferedHttpEntity bufferedHttpEntity = serviceRequest.invokePassThroughServiceAndGetEntity();
				return EntityUtils.toString(bufferedHttpEntity, StandardCharsets.UTF_8);
			}
			// Used whenever pass-through is off; the library returns the response as a JSON
			// string.
			return serviceRequest.invokeServiceAndGetJson();
		} catch (Exception e) {
			throw new DBPApplicationException(DBPCoreErrorCodes.SERVICE_EXECUTION_ERROR, getExceptionMessage(), e);
		}
	}

	/**
	 * Returns the InputStream from BufferedHttpEntity resulted from executing a pass-through service request.
	 * 
	 * @return
	 * @throws DBPApplicationException
	 */
	public InputStream getContent() throws DBPApplicationException {
		// Checked before any invocation, so a non-pass-through executor fails without calling the
		// service. This error has its own message and no cause.
		if (!isPassThroughOutput) {
			throw new DBPApplicationException(DBPCoreErrorCodes.SERVICE_EXECUTION_ERROR,
					"This method is only supported for pass-through output enabled services");
		}
		try {
			BufferedHttpEntity bufferedHttpEntity = serviceRequest.invokePassThroughServiceAndGetEntity();
			// The returned stream belongs to the caller, who closes it, as the wrapper's byte
			// methods do with try-with-resources.
			return bufferedHttpEntity.getContent();
		} catch (Exception e) {
			throw new DBPApplicationException(DBPCoreErrorCodes.SERVICE_EXECUTION_ERROR, getExceptionMessage(), e);
		}
	}

}
