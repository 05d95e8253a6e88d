/*
 * Checks that DBPErrorCodeSetter.setError writes an error's code and message into a Result, a
 * response payload handler or a JsonObject, creating the Result or JsonObject when passed null,
 * and that the DBPUtils auth-token lookup prefers the authorization header over the authToken
 * parameter for both request types.
 */
package com.ixnonix.core.error;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonObject;
import com.ixnonix.core.util.DBPUtils;
import com.solvavo.middleware.api.processor.manager.InProcessFabricRequestManager;
import com.solvavo.middleware.api.processor.manager.InProcessFabricResponseManager;
import com.solvavo.middleware.controller.InProcessDataControllerRequest;
import com.solvavo.middleware.dataobject.Result;

import java.util.Map;

import org.junit.jupiter.api.Test;

class DBPErrorCodeSetterTest {

	@Test
	void setsErrorOnResultPayloadAndJson() {
		// Passing null yields a new Result rather than an error; the Result gives the code back as
		// the string "10500", while the JSON below reads 10401 as a number.
		Result result = DBPErrorCodeSetter.setError(DBPCoreErrorCodes.SERVICE_EXECUTION_ERROR, (Result) null);
		assertEquals("10500", result.getParamValueByName("dbpErrCode"));
		assertEquals(DBPCoreErrorCodes.SERVICE_EXECUTION_ERROR.getErrorMessage(), result.getParamValueByName("dbpErrMsg"));

		JsonObject payload = new JsonObject();
		payload.addProperty("accountId", "42");
		InProcessFabricResponseManager response = new InProcessFabricResponseManager(payload);
		// The handler merges the error into the existing payload, so "accountId" survives beside
		// dbpErrCode.
		DBPErrorCodeSetter.setError(DBPCoreErrorCodes.UNAUTHORIZED_ACCESS, response.getPayloadHandler());
		JsonObject updated = response.getPayloadAsJson().getAsJsonObject();
		assertEquals("42", updated.get("accountId").getAsString());
		assertEquals(10401, updated.get("dbpErrCode").getAsInt());

		JsonObject json = DBPErrorCodeSetter.setError(DBPCoreErrorCodes.UNAUTHORIZED_ACCESS, (JsonObject) null);
		assertEquals(DBPCoreErrorCodes.UNAUTHORIZED_ACCESS.getErrorMessage(), json.get("dbpErrMsg").getAsString());
	}

	@Test
	void authTokenComesFromHeaderThenParameter() {
		assertEquals("header-token", DBPUtils.getKonyAuthToken(new InProcessDataControllerRequest(
				Map.of("X-Kony-Authorization", "header-token"), Map.of("queryparams", Map.of("authToken", "param-token")), null)));
		assertEquals("param-token", DBPUtils.getKonyAuthToken(new InProcessDataControllerRequest(
				Map.of(), Map.of("queryparams", Map.of("authToken", "param-token")), null)));
		// With neither header nor parameter the lookup gives null.
		assertNull(DBPUtils.getKonyAuthToken(new InProcessDataControllerRequest(Map.of(), Map.of(), null)));

		// The header name is lower case here and still takes precedence over the parameter.
		assertEquals("header-token", DBPUtils.getKonyAuthToken(new InProcessFabricRequestManager(
				Map.of("x-kony-authorization", "header-token"), Map.of("authToken", "param-token"), null)));
		assertEquals("param-token", DBPUtils.getKonyAuthToken(new InProcessFabricRequestManager(
				Map.of(), Map.of("authToken", "param-token"), null)));
	}
}
