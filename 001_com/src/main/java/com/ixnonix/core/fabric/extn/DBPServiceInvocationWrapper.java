package com.ixnonix.core.fabric.extn;

import com.solvavo.middleware.api.processor.manager.FabricRequestManager;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.dataobject.Result;

import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Custom service invocation wrapper which internally invokes the given Fabric
 * service and returns the response.
 * 
 * Each call takes serviceId, objectId, operationId, request parameters and
 * request headers, together with one of: DataControllerRequest,
 * FabricRequestManager or konyAuthToken.
 *
 * @deprecated Use DBPServiceExecutorBuilder class.
 * @see DBPServiceExecutorBuilder
 */
@Deprecated
public final class DBPServiceInvocationWrapper {

	/**
	 * Static methods only; never instantiated.
	 */
	private DBPServiceInvocationWrapper() {
	}

	/*
	 * =====================================================================
	 * InvokeServiceAndGetResult - SVC, OBJ, OPR, Inputs, Headers,
	 * DataControllerRequest
	 * =====================================================================
	 */

	/**
	 * Invokes a Fabric service and returns the Result object as response.
	 * 
	 * @deprecated Use DBPServiceExecutorBuilder class.
	 * 
	 * @param serviceId
	 * @param objectId
	 * @param operationId
	 * @param requestParameters
	 * @param requestHeaders
	 * @param dataControllerRequest
	 * @return resultObject
	 * @throws Exception
	 */
	public static Result invokeServiceAndGetResult(String serviceId, String objectId, String operationId,
			Map<String, Object> requestParameters, Map<String, Object> requestHeaders,
			DataControllerRequest dataControllerRequest) throws Exception {
		// Only DataControllerRequest is set, so the token, attributes and session map come from
		// it.
		DBPServiceExecutor serviceExecutor = DBPServiceExecutorBuilder.builder().withServiceId(serviceId)
				.withObjectId(objectId).withOperationId(operationId).withRequestParameters(requestParameters)
				.withRequestHeaders(requestHeaders).withDataControllerRequest(dataControllerRequest).build();
		// A failure in building or invoking surfaces as DBPApplicationException, even though the
		// signature declares Exception.
		return serviceExecutor.getResult();
	}

	/*
	 * =====================================================================
	 * InvokeServiceAndGetResult - SVC, OBJ, OPR, Inputs, Headers,
	 * FabricRequestManager
	 * ======================================================================
	 */

	/**
	 * Invokes a Fabric service and returns the Result object as response.
	 * 
	 * @deprecated Use DBPServiceExecutorBuilder class.
	 * 
	 * @param serviceId
	 * @param objectId
	 * @param operationId
	 * @param requestParameters
	 * @param requestHeaders
	 * @param fabricRequestManager
	 * @return resultObject
	 * @throws Exception
	 */
	public static Result invokeServiceAndGetResult(String serviceId, String objectId, String operationId,
			Map<String, Object> requestParameters, Map<String, Object> requestHeaders,
			FabricRequestManager fabricRequestManager) throws Exception {
		// The token and services manager come from the FabricRequestManager; no request attributes
		// are sent and the session map is empty.
		DBPServiceExecutor serviceExecutor = DBPServiceExecutorBuilder.builder().withServiceId(serviceId)
				.withObjectId(objectId).withOperationId(operationId).withRequestParameters(requestParameters)
				.withRequestHeaders(requestHeaders).withFabricRequestManager(fabricRequestManager).build();
		return serviceExecutor.getResult();
	}

	/*
	 * =====================================================================
	 * InvokeServiceAndGetResult - SVC, OBJ, OPR, Inputs, Headers, KonyAuthToken
	 * ======================================================================
	 */

	/**
	 * Invokes a Fabric service and returns the Result object as response.
	 * 
	 * @deprecated Use DBPServiceExecutorBuilder class.
	 * 
	 * @param serviceId
	 * @param objectId
	 * @param operationId
	 * @param requestParameters
	 * @param requestHeaders
	 * @param konyAuthToken
	 * @return resultObject
	 * @throws Exception
	 */
	public static Result invokeServiceAndGetResult(String serviceId, String objectId, String operationId,
			Map<String, Object> requestParameters, Map<String, Object> requestHeaders, String konyAuthToken)
			throws Exception {
		// With no request context, ServicesManagerHelper supplies the services manager and
		// konyAuthToken is the credential; a blank token is sent as null.
		DBPServiceExecutor serviceExecutor = DBPServiceExecutorBuilder.builder().withServiceId(serviceId)
				.withObjectId(objectId).withOperationId(operationId).withRequestParameters(requestParameters)
				.withRequestHeaders(requestHeaders).withFabricAuthToken(konyAuthToken).build();
		return serviceExecutor.getResult();
	}

	/************************************************************************************
	 * InvokeServiceAndGetJSON
	 ************************************************************************************/

	/*
	 * =====================================================================
	 * InvokeServiceAndGetJSON - SVC, OBJ, OPR, Inputs, Headers,
	 * DataControllerRequest
	 * ======================================================================
	 */

	/**
	 * Invokes a Fabric service and returns the string as response.
	 * 
	 * @deprecated Use DBPServiceExecutorBuilder class.
	 * 
	 * @param serviceId
	 * @param objectId
	 * @param operationId
	 * @param requestParameters
	 * @param requestHeaders
	 * @param dataControllerRequest
	 * @return responseString
	 * @throws Exception
	 */
	public static String invokeServiceAndGetJSON(String serviceId, String objectId, String operationId,
			Map<String, Object> requestParameters, Map<String, Object> requestHeaders,
			DataControllerRequest dataControllerRequest) throws Exception {
		// Pass-through output is left false, so getResponse returns the service's JSON rather than
		// a raw entity.
		DBPServiceExecutor serviceExecutor = DBPServiceExecutorBuilder.builder().withServiceId(serviceId)
				.withObjectId(objectId).withOperationId(operationId).withRequestParameters(requestParameters)
				.withRequestHeaders(requestHeaders).withDataControllerRequest(dataControllerRequest).build();
		return serviceExecutor.getResponse();
	}

	/*
	 * =====================================================================
	 * InvokeServiceAndGetJSON - SVC, OBJ, OPR, Inputs, Headers,
	 * FabricRequestManager
	 * ======================================================================
	 */

	/**
	 * Invokes a Fabric service and returns the string as response.
	 * 
	 * @deprecated Use DBPServiceExecutorBuilder class.
	 * 
	 * @param serviceId
	 * @param objectId
	 * @param operationId
	 * @param requestParameters
	 * @param requestHeaders
	 * @param fabricRequestManager
	 * @return responseString
	 * @throws Exception
	 */
	public static String invokeServiceAndGetJSON(String serviceId, String objectId, String operationId,
			Map<String, Object> requestParameters, Map<String, Object> requestHeaders,
			FabricRequestManager fabricRequestManager) throws Exception {
		// Same as the DataControllerRequest variant except that no request attributes are
		// forwarded.
		DBPServiceExecutor serviceExecutor = DBPServiceExecutorBuilder.builder().withServiceId(serviceId)
				.withObjectId(objectId).withOperationId(operationId).withRequestParameters(requestParameters)
				.withRequestHeaders(requestHeaders).withFabricRequestManager(fabricRequestManager).build();
		return serviceExecutor.getResponse();
	}

	/*
	 * =====================================================================
	 * InvokeServiceAndGetJSON - SVC, OBJ, OPR, Inputs, Headers, KonyAuthToken
	 * ======================================================================
	 */

	/**
	 * Invokes a Fabric service and returns the string as response.
	 * 
	 * @deprecated Use DBPServiceExecutorBuilder class.
	 * 
	 * @param serviceId
	 * @param objectId
	 * @param operationId
	 * @param requestParameters
	 * @param requestHeaders
	 * @param konyAuthToken
	 * @return responseString
	 * @throws Exception
	 */
	public static String invokeServiceAndGetJSON(String serviceId, String objectId, String operationId,
			Map<String, Object> requestParameters, Map<String, Object> requestHeaders, String konyAuthToken)
			throws Exception {
		// Relies on the helper's global services manager; konyAuthToken is the only source of
		// authorization.
		DBPServiceExecutor serviceExecutor = DBPServiceExecutorBuilder.builder().withServiceId(serviceId)
				.withObjectId(objectId).withOperationId(operationId).withRequestParameters(requestParameters)
				.withRequestHeaders(requestHeaders).withFabricAuthToken(konyAuthToken).build();
		return serviceExecutor.getResponse();
	}

	/************************************************************************************
	 * InvokePassThroughServiceAndGetString
	 ************************************************************************************/

	/*
	 * =====================================================================
	 * InvokePassThroughServiceAndGetString - SVC, OBJ, OPR, Inputs, Headers,
	 * DataControllerRequest
	 * ======================================================================
	 */

	/**
	 * 
	 * Invokes a pass-through Fabric service and returns the string as response.
	 * 
	 * @deprecated Use DBPServiceExecutorBuilder class.
	 * 
	 * @param serviceId
	 * @param objectId
	 * @param operationId
	 * @param requestParameters
	 * @param requestHeaders
	 * @param dataControllerRequest
	 * @return responseString
	 * @throws Exception
	 */
	public static String invokePassThroughServiceAndGetString(String serviceId, String objectId, String operationId,
			Map<String, Object> requestParameters, Map<String, Object> requestHeaders,
			DataControllerRequest dataControllerRequest) throws Exception {
		// Pass-through is set to true, so getResponse reads the raw entity body as UTF-8 text
		// instead of Fabric's JSON output.
		DBPServiceExecutor serviceExecutor = DBPServiceExecutorBuilder.builder().withServiceId(serviceId)
				.withObjectId(objectId).withOperationId(operationId).withRequestParameters(requestParameters)
				.withRequestHeaders(requestHeaders).withDataControllerRequest(dataControllerRequest)
				.withPassThroughOutput(true).build();
		return serviceExecutor.getResponse();
	}

	/*
	 * =====================================================================
	 * InvokePassThroughServiceAndGetString - SVC, OBJ, OPR, Inputs, Headers,
	 * FabricRequestManager
	 * ======================================================================
	 */

	/**
	 * 
	 * Invokes a pass-through Fabric service and returns the string as response.
	 * 
	 * @deprecated Use DBPServiceExecutorBuilder class.
	 * 
	 * @param serviceId
	 * @param objectId
	 * @param operationId
	 * @param requestParameters
	 * @param requestHeaders
	 * @param fabricRequestManager
	 * @return responseString
	 * @throws Exception
	 */
	public static String invokePassThroughServiceAndGetString(String serviceId, String objectId, String operationId,
			Map<String, Object> requestParameters, Map<String, Object> requestHeaders,
			FabricRequestManager fabricRequestManager) throws Exception {
		// Same UTF-8 decoding of the raw pass-through entity, with authorization from the
		// FabricRequestManager.
		DBPServiceExecutor serviceExecutor = DBPServiceExecutorBuilder.builder().withServiceId(serviceId)
				.withObjectId(objectId).withOperationId(operationId).withRequestParameters(requestParameters)
				.withRequestHeaders(requestHeaders).withFabricRequestManager(fabricRequestManager)
				.withPassThroughOutput(true).build();
		return serviceExecutor.getResponse();
	}

	/*
	 * =====================================================================
	 * InvokePassThroughServiceAndGetString - SVC, OBJ, OPR, Inputs, Headers,
	 * KonyAuthToken
	 * ======================================================================
	 */

	/**
	 * 
	 * Invokes a pass-through Fabric service and returns the string as response.
	 * 
	 * @deprecated Use DBPServiceExecutorBuilder class.
	 * 
	 * @param serviceId
	 * @param objectId
	 * @param operationId
	 * @param requestParameters
	 * @param requestHeaders
	 * @param konyAuthToken
	 * @return responseString
	 * @throws Exception
	 */
	public static String invokePassThroughServiceAndGetString(String serviceId, String objectId, String operationId,
			Map<String, Object> requestParameters, Map<String, Object> requestHeaders, String konyAuthToken)
			throws Exception {
		// Same UTF-8 decoding of the raw entity, with konyAuthToken as the credential.
		DBPServiceExecutor serviceExecutor = DBPServiceExecutorBuilder.builder().withServiceId(serviceId)
				.withObjectId(objectId).withOperationId(operationId).withRequestParameters(requestParameters)
				.withRequestHeaders(requestHeaders).withFabricAuthToken(konyAuthToken).withPassThroughOutput(true)
				.build();
		return serviceExecutor.getResponse();
	}

	/************************************************************************************
	 * InvokePassThroughServiceAndGetBytes
	 ************************************************************************************/

	/*
	 * =====================================================================
	 * InvokePassThroughServiceAndGetBytes - SVC, OBJ, OPR, Inputs, Headers,
	 * DataControllerRequest
	 * ======================================================================
	 */

	/**
	 * 
	 * Invokes a pass-through Fabric service and returns the byte[] as response.
	 * 
	 * @deprecated Use DBPServiceExecutorBuilder class.
	 * 
	 * @param serviceId
	 * @param objectId
	 * @param operationId
	 * @param requestParameters
	 * @param requestHeaders
	 * @param dataControllerRequest
	 * @return responseBytes
	 * @throws Exception
	 */
	public static byte[] invokePassThroughServiceAndGetBytes(String serviceId, String objectId, String operationId,
			Map<String, Object> requestParameters, Map<String, Object> requestHeaders,
			DataControllerRequest dataControllerRequest) throws Exception {
		// Pass-through must be true here, or getContent throws before calling the service.
		DBPServiceExecutor serviceExecutor = DBPServiceExecutorBuilder.builder().withServiceId(serviceId)
				.withObjectId(objectId).withOperationId(operationId).withRequestParameters(requestParameters)
				.withRequestHeaders(requestHeaders).withDataControllerRequest(dataControllerRequest)
				.withPassThroughOutput(true).build();
		// try-with-resources closes the entity stream even if reading it fails.
		try (InputStream inputStream = serviceExecutor.getContent()) {
			// Reads the whole body into memory; the bytes are returned without any charset
			// decoding.
			return IOUtils.toByteArray(inputStream);
		}
	}

	/*
	 * =====================================================================
	 * InvokePassThroughServiceAndGetBytes - SVC, OBJ, OPR, Inputs, Headers,
	 * FabricRequestManager
	 * ======================================================================
	 */

	/**
	 * 
	 * Invokes a pass-through Fabric service and returns the byte[] as response.
	 * 
	 * @deprecated Use DBPServiceExecutorBuilder class.
	 * 
	 * @param serviceId
	 * @param objectId
	 * @param operationId
	 * @param requestParameters
	 * @param requestHeaders
	 * @param fabricRequestManager
	 * @return responseBytes
	 * @throws Exception
	 */
	public static byte[] invokePassThroughServiceAndGetBytes(String serviceId, String objectId, String operationId,
			Map<String, Object> requestParameters, Map<String, Object> requestHeaders,
			FabricRequestManager fabricRequestManager) throws Exception {
		// Pass-through is required for getContent; authorization comes from the
		// FabricRequestManager.
		DBPServiceExecutor serviceExecutor = DBPServiceExecutorBuilder.builder().withServiceId(serviceId)
				.withObjectId(objectId).withOperationId(operationId).withRequestParameters(requestParameters)
				.withRequestHeaders(requestHeaders).withFabricRequestManager(fabricRequestManager)
				.withPassThroughOutput(true).build();
		// The stream is closed once it has been fully read or the read fails.
		try (InputStream inputStream = serviceExecutor.getContent()) {
			return IOUtils.toByteArray(inputStream);
		}
	}

	/*
	 * =====================================================================
	 * InvokePassThroughServiceAndGetBytes - SVC, OBJ, OPR, Inputs, Headers,
	 * KonyAuthToken
	 * ======================================================================
	 */

	/**
	 * 
	 * Invokes a pass-through Fabric service and returns the byte[] as response.
	 * 
	 * @deprecated Use DBPServiceExecutorBuilder class.
	 * 
	 * @param serviceId
	 * @param objectId
	 * @param operationId
	 * @param requestParameters
	 * @param requestHeaders
	 * @param konyAuthToken
	 * @return responseBytes
	 * @throws Exception
	 */
	public static byte[] invokePassThroughServiceAndGetBytes(String serviceId, String objectId, String operationId,
			Map<String, Object> requestParameters, Map<String, Object> requestHeaders, String konyAuthToken)
			throws Exception {
		// Pass-through is required for getContent; konyAuthToken is the credential, and a blank
		// one is sent as null.
		DBPServiceExecutor serviceExecutor = DBPServiceExecutorBuilder.builder().withServiceId(serviceId)
				.withObjectId(objectId).withOperationId(operationId).withRequestParameters(requestParameters)
				.withRequestHeaders(requestHeaders).withFabricAuthToken(konyAuthToken).withPassThroughOutput(true)
				.build();
		// The whole body is buffered into a byte array before the stream is closed.
		try (InputStream inputStream = serviceExecutor.getContent()) {
			return IOUtils.toByteArray(inputStream);
		}
	}

}
