/*
 * Runs DBPAuthorizationFilter in front of a servlet on an embedded Jetty server and drives it with
 * real HTTP requests. A static in-process services manager supplies each operation's security
 * level, the server properties and a permissions service answering per token from
 * USER_PERMISSIONS, while a registered ServicePermissionsBusinessDelegate lists what each
 * operation requires. A request either reaches the servlet, which answers "served", or gets a JSON
 * error body from the filter; SERVED counts servlet hits so a denial can be shown never to reach
 * it.
 */
package com.ixnonix.core.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnonix.core.api.APIImplementationTypes;
import com.ixnonix.core.api.BusinessDelegate;
import com.ixnonix.core.api.DBPAPIMapper;
import com.ixnonix.core.api.factory.BusinessDelegateFactory;
import com.ixnonix.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.ixnonix.core.delegate.ServicePermissionsBusinessDelegate;
import com.ixnonix.core.dto.ServicePermissionsDTO;
import com.solvavo.middleware.api.InProcessServicesManager;
import com.solvavo.middleware.api.OperationSecurityLevel;
import com.solvavo.middleware.api.ServicesManagerHelper;
import com.solvavo.middleware.api.processor.InProcessIdentityHandler;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class DBPAuthorizationFilterTest {

	private static final InProcessServicesManager MANAGER = new InProcessServicesManager();
	private static final AtomicInteger SERVED = new AtomicInteger();
	// user permissions by claims token, as the permissions service answers them
	private static final Map<String, String> USER_PERMISSIONS = Map.of("teller", "[\"VIEW\",\"PAY\"]",
			"clerk", "[\"AUDIT\"]", "partner", "[\"API_ACCESS\"]");
	private static Server server;

	public static class OperationPermissions implements ServicePermissionsBusinessDelegate {
		@Override
		public List<ServicePermissionsDTO> getServicePermissionsMappings() {
			// "get" needs VIEW and "feed" lists API_ACCESS with VIEW; "rates" lists ALLOW, which
			// the tests expect to admit clerk although clerk holds none of the listed values.
			return List.of(new ServicePermissionsDTO("bank", "accounts", "get", List.of("VIEW")),
					new ServicePermissionsDTO("bank", "accounts", "rates", List.of("ALLOW")),
					new ServicePermissionsDTO("bank", "accounts", "feed", List.of("API_ACCESS", "VIEW")));
		}
	}

	public static class PermissionsMapper implements DBPAPIMapper<BusinessDelegate> {
		@Override
		public Map<Class<? extends BusinessDelegate>, Class<? extends BusinessDelegate>> getAPIMappings() {
			return Map.of(ServicePermissionsBusinessDelegate.class, OperationPermissions.class);
		}
	}

	@BeforeAll
	static void startServer() throws Exception {
		DBPAPIAbstractFactoryImpl.getInstance().getFactoryInstance(BusinessDelegateFactory.class)
				.registerBusinessDelegateMappings(new PermissionsMapper(), APIImplementationTypes.BASE);
		// The permissions endpoint names the service and operation registered next, which answers
		// with the token's permission list as a JSON string under "permissions", or a JSON null
		// for an unknown token.
		MANAGER.setIdentityHandler(new InProcessIdentityHandler(Map.of("permissionsEndpoint", "identity/getPermissions")));
		MANAGER.registerService("identity", "getPermissions", invocation -> {
			JsonObject response = new JsonObject();
			response.addProperty("permissions", USER_PERMISSIONS.get(invocation.authorizationToken()));
			return response.toString();
		});
		ServicesManagerHelper.setServicesManager(MANAGER);

		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// Port 0 binds a free port; call() reads it from the connector after start.
		connector.setPort(0);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder("AppServices", new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException {
				SERVED.incrementAndGet();
				response.getWriter().print("served");
			}
		}), "/services/*");
		// Mapped on the servlet's path for REQUEST dispatches, so each test request meets the
		// filter before it can reach the servlet.
		context.addFilter(DBPAuthorizationFilter.class, "/services/*", EnumSet.of(DispatcherType.REQUEST));
		server.setHandler(context);
		server.start();
	}

	@AfterAll
	static void stopServer() throws Exception {
		server.stop();
	}

	@BeforeEach
	void enableAuthorization() {
		// Undoes the "true" set by the last test, so each test starts with authorization on,
		// whatever order JUnit picks.
		MANAGER.setServerProperty("IS_DBP_AUTHZ_DISABLED", null);
	}

	private static String call(String operationId, OperationSecurityLevel securityLevel, String token) throws Exception {
		// The URL names only the "bank" service, so the operation and security level the filter
		// sees come from this setting on the shared manager.
		MANAGER.setOperation("bank", "accounts", operationId, securityLevel);
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/services/bank"))
				.header("X-Kony-Authorization", token).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
	}

	@Test
	void permittedUserReachesServletOthersGetUnauthorizedBody() throws Exception {
		assertEquals("served", call("get", OperationSecurityLevel.AUTHENTICATED_APP_USER, "teller"));
		int served = SERVED.get();

		// clerk lacks VIEW: the filter answers with dbpErrCode 10401 and httpStatusCode 401 in the
		// body while opstatus is 0, and the unchanged SERVED count shows the servlet never ran.
		JsonObject denied = JsonParser.parseString(call("get", OperationSecurityLevel.AUTHENTICATED_APP_USER, "clerk")).getAsJsonObject();
		assertEquals(10401, denied.get("dbpErrCode").getAsInt());
		assertEquals(401, denied.get("httpStatusCode").getAsInt());
		assertEquals(0, denied.get("opstatus").getAsInt());
		assertEquals(served, SERVED.get());
	}

	@Test
	void allowOperationIsOpenAndApiAccessPassesOnlyWhereListed() throws Exception {
		assertEquals("served", call("rates", OperationSecurityLevel.AUTHENTICATED_APP_USER, "clerk"));
		assertEquals("served", call("feed", OperationSecurityLevel.AUTHENTICATED_APP_USER, "partner"));
		// partner holds API_ACCESS, which "rates" does not list, so it is refused on the same
		// operation that clerk passed.
		assertEquals(10401, JsonParser.parseString(call("rates", OperationSecurityLevel.AUTHENTICATED_APP_USER, "partner"))
				.getAsJsonObject().get("dbpErrCode").getAsInt());
	}

	@Test
	void disabledAuthorizationOrOtherSecurityLevelLetsAllThrough() throws Exception {
		// An ANONYMOUS_APP_USER operation passes for clerk, and with IS_DBP_AUTHZ_DISABLED "true"
		// so does the AUTHENTICATED_APP_USER "get" denied earlier.
		assertEquals("served", call("get", OperationSecurityLevel.ANONYMOUS_APP_USER, "clerk"));
		MANAGER.setServerProperty("IS_DBP_AUTHZ_DISABLED", "true");
		assertEquals("served", call("get", OperationSecurityLevel.AUTHENTICATED_APP_USER, "clerk"));
	}
}
