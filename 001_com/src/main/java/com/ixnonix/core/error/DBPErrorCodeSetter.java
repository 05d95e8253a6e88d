package com.ixnonix.core.error;

import com.google.gson.JsonObject;
import com.solvavo.middleware.api.processor.PayloadHandler;
import com.solvavo.middleware.dataobject.Result;

/**
 * Sets the error code and set in the payload handler
 */
public final class DBPErrorCodeSetter {

	/**
	 * Set the error code to the result object
	 * 
	 * @param errorCode
	 * @param result
	 * @return
	 */
	public static Result setError(DBPError errorCode, Result result) {
		
		//No ErrorCode available to set
		if(errorCode == null) {
			return result;
		}
				
		if(result == null) {
			result = new Result();
		}
		// The Result path stores the code as a string typed "int", while the JsonObject path
		// stores a number.
		result.addParam("dbpErrCode", errorCode.getErrorCodeAsString(), "int");
		result.addParam("dbpErrMsg", errorCode.getErrorMessage(), "string");
		
		return result;
	}
	
	/**
	 * Set the error code to the payload handler object
	 * 
	 * @param errorCode
	 * @param payloadHandler
	 */
	public static void setError(DBPError errorCode, PayloadHandler payloadHandler) {
		
		//No ErrorCode available to set or no payloadHandler available to set
		if(errorCode == null || payloadHandler == null) {
			// A null payload handler or error code leaves the payload untouched.
			return;
		}
		
		// getPayloadAsJson is called twice; a payload that is not a JSON object throws from
		// getAsJsonObject.
		JsonObject jsonObject = payloadHandler.getPayloadAsJson() == null ? new JsonObject() : payloadHandler.getPayloadAsJson().getAsJsonObject();
		setError(errorCode, jsonObject);
		
		payloadHandler.updatePayloadAsJson(jsonObject);
	}
	
	/**
	 * Set the error code to the JsonObject
	 * 
	 * @param errorCode
	 * @param jsonObject
	 * @return
	 */
	public static JsonObject setError(DBPError errorCode, JsonObject jsonObject) {
		
		//No ErrorCode available to set
		if(errorCode == null) {
			return jsonObject;
		}
		
		// A null object is replaced with a new one, so callers must use the returned object rather
		// than their own reference.
		if(jsonObject == null) {
			jsonObject = new JsonObject();
		}
		
		// Existing dbpErrCode and dbpErrMsg properties are overwritten.
		jsonObject.addProperty("dbpErrCode", errorCode.getErrorCode());
		jsonObject.addProperty("dbpErrMsg", errorCode.getErrorMessage());
		
		return jsonObject;
	}
}
