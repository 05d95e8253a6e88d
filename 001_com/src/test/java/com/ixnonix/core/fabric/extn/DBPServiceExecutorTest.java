/*
 * Registers two in-process services with a services manager installed through
 * ServicesManagerHelper, then calls them through DBPServiceExecutorBuilder and the static helpers
 * of DBPServiceInvocationWrapper. "getBalance" echoes its account input, channel header,
 * authorization token and branch attribute back as JSON, so each assertion shows what the caller
 * passed; "close" always throws, to check how failures are wrapped.
 */
package com.ixnonix.core.fabric.extn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnonix.core.error.DBPApplicationException;
import com.ixnonix.core.error.DBPCoreErrorCodes;
import com.solvavo.middleware.api.InProcessServicesManager;
import com.solvavo.middleware.api.ServicesManagerHelper;
import com.solvavo.middleware.api.processor.manager.InProcessFabricRequestManager;
import com.solvavo.middleware.controller.InProcessDataControllerRequest;
import com.solvavo.middleware.dataobject.Result;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DBPServiceExecutorTest {

	private static final InProcessServicesManager MANAGER = new InProcessServicesManager();

	@BeforeAll
	static void registerServices() {
		MANAGER.registerService("accounts", "getBalance", invocation -> {
			JsonObject response = new JsonObject();
			response.addProperty("account", String.valueOf(invocation.inputs().get("account")));
			response.addProperty("channel", String.valueOf(invocation.headers().get("channel")));
			response.addProperty("token", invocation.authorizationToken());
			// attributes() may be null when no request context supplies them, so the lookup is
			// guarded and the field then holds the text "null".
			response.addProperty("branch", String.valueOf(invocation.attributes() == null ? null : invocation.attributes().get("branch")));
			return response.toString();
		});
		MANAGER.registerService("accounts", "close", invocation -> {
			throw new IllegalStateException("account is frozen");
		});
		// Installed once for the class; the builder calls below are never handed the manager.
		ServicesManagerHelper.setServicesManager(MANAGER);
	}

	@Test
	void executorCallsRegisteredServiceWithInputsHeadersAndToken() throws Exception {
		DBPServiceExecutorBuilder builder = DBPServiceExecutorBuilder.builder().withServiceId("accounts")
				.withOperationId("getBalance").withRequestParameters(Map.of("account", "42"))
				.withRequestHeaders(Map.of("channel", "web")).withFabricAuthToken("token-1");

		// One builder is built three times and its outputs compared: as a Result, as the raw
		// response string, and with pass-through output on as a stream whose UTF-8 text must equal
		// that string.
		Result result = builder.build().getResult();
		assertEquals("42", result.getParamValueByName("account"));
		assertEquals("web", result.getParamValueByName("channel"));
		assertEquals("token-1", result.getParamValueByName("token"));

		String response = builder.build().getResponse();
		assertEquals("token-1", JsonParser.parseString(response).getAsJsonObject().get("token").getAsString());
		assertEquals(response, IOUtils.toString(builder.withPassThroughOutput(true).build().getContent(), StandardCharsets.UTF_8));
	}

	@Test
	void wrapperTakesTokenAndAttributesFromRequestContext() throws Exception {
		// The token is taken from the controller request's authorization header, and its second
		// map supplies the "branch" attribute echoed back.
		InProcessDataControllerRequest dataControllerRequest = new InProcessDataControllerRequest(
				Map.of("X-Kony-Authorization", "token-2"), Map.of("branch", "north"), MANAGER);
		Result result = DBPServiceInvocationWrapper.invokeServiceAndGetResult("accounts", null, "getBalance",
				Map.of("account", "7"), Map.of("channel", "branch"), dataControllerRequest);
		assertEquals("token-2", result.getParamValueByName("token"));
		assertEquals("north", result.getParamValueByName("branch"));

		// No header here, so the token comes from the authToken parameter.
		InProcessFabricRequestManager fabricRequestManager = new InProcessFabricRequestManager(Map.of(),
				Map.of("authToken", "token-3"), MANAGER);
		String json = DBPServiceInvocationWrapper.invokeServiceAndGetJSON("accounts", null, "getBalance",
				Map.of("account", "8"), Map.of("channel", "mobile"), fabricRequestManager);
		assertEquals("token-3", JsonParser.parseString(json).getAsJsonObject().get("token").getAsString());

		// The pass-through variant takes the token as a plain string and returns raw bytes,
		// checked by searching the JSON text.
		byte[] bytes = DBPServiceInvocationWrapper.invokePassThroughServiceAndGetBytes("accounts", null, "getBalance",
				Map.of("account", "9"), Map.of("channel", "api"), "token-4");
		assertTrue(new String(bytes, StandardCharsets.UTF_8).contains("\"token\":\"token-4\""));
	}

	@Test
	void failingServiceGivesServiceExecutionError() {
		// The service's IllegalStateException arrives two causes deep, under a
		// DBPApplicationException carrying SERVICE_EXECUTION_ERROR and a message naming the
		// service and operation.
		DBPApplicationException exception = assertThrows(DBPApplicationException.class,
				() -> DBPServiceInvocationWrapper.invokeServiceAndGetResult("accounts", null, "close", Map.of(), Map.of(), "token-1"));
		assertSame(DBPCoreErrorCodes.SERVICE_EXECUTION_ERROR, exception.getDBPError());
		assertTrue(exception.getMessage().startsWith("Exception occured while invoking a Fabric service with ServiceId: accounts, OperationId: close."),
				exception.getMessage());
		assertEquals("account is frozen", exception.getCause().getCause().getMessage());
	}
}
