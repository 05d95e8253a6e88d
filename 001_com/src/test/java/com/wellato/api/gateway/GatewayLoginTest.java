/*
 * Logs in through GatewayHelper with different parameter sets and login types against a local
 * IdentityServer. Each returned token is verified with the server so its claims can be inspected.
 * A default login and an APP login carry the app claim, while an ACCOUNTS login is issued by the
 * accounts URL and has no app. It also checks three kinds of refusal: incomplete credentials are
 * refused without a call to the server's login path, a wrong password is refused by the server,
 * and logout ends the session so an existing Gateway fails its permission check.
 */
package com.wellato.api.gateway;

import com.wellato.api.auth.common.ResultCode;
import com.wellato.api.common.LoginTypes;

import identityserver.IdentityServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.wellato.api.gateway.GatewayStandIn.refused;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** Login per login type against the identity server stand-in, the validators' refusals, and logout. */
class GatewayLoginTest {

    private IdentityServer server;

    @BeforeEach
    void startServer() throws Exception {
        server = GatewayStandIn.start();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /**
     * Builds a map from alternating key and value arguments. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> loginParams(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    @Test
    void loginGivesAClaimsTokenPerLoginTypeAndLogoutEndsTheSession() throws Exception {
        GatewayConfig config = GatewayStandIn.config(GatewayStandIn.params(server));
        Map<String, String> appAndUser = loginParams("app_key", "orders-key", "app_secret", "orders-secret",
                "userid", "alice", "password", "alice-pass", "provider", "userstore");

        // A login with no login type. The claims name the user and the app, and the issuer is the
        // auth URL.
        String token = GatewayHelper.login(config, appAndUser, "r1");
        JSONObject appProvider = server.verify(token);
        assertEquals("alice", appProvider.getString("_prov_userid"));
        assertEquals("orders", appProvider.getString("_app"));
        assertEquals(server.url("auth"), appProvider.getString("iss"));
        JSONObject app = server.verify(GatewayHelper.login(config,
                loginParams("app_key", "orders-key", "app_secret", "orders-secret"), "r2", LoginTypes.APP));
        // An APP login without user credentials yields the anonymous provider user id.
        assertEquals("anonymous", app.getString("_prov_userid"));
        assertEquals("orders", app.getString("_app"));
        JSONObject accounts = server.verify(GatewayHelper.login(config,
                loginParams("userid", "alice", "password", "alice-pass"), "r3", LoginTypes.ACCOUNTS));
        assertEquals(server.url("accounts"), accounts.getString("iss"));
        assertFalse(accounts.has("_app"));

        int invalidUser = ResultCode.FAILURE_INVALID_USER_CREDENTIALS.getCode();
        int invalidApp = ResultCode.FAILURE_INVALID_APP_CREDENTIALS.getCode();
        // Each of these four logins lacks the userid, the password or the app credentials, or has
        // a blank app secret. Each is refused with the user or app credentials code.
        refused(invalidUser, () -> GatewayHelper.login(config, loginParams("app_key", "orders-key", "app_secret",
                "orders-secret", "password", "alice-pass"), "r4"));
        refused(invalidUser, () -> GatewayHelper.login(config, loginParams("userid", "alice"), "r5", LoginTypes.ACCOUNTS));
        refused(invalidApp, () -> GatewayHelper.login(config, loginParams("userid", "alice", "password", "alice-pass"), "r6"));
        refused(invalidApp, () -> GatewayHelper.login(config, loginParams("app_key", "orders-key", "app_secret", " "), "r7",
                LoginTypes.APP));
        // Two calls, from the first two logins. The ACCOUNTS login does not use this path, and the
        // four refused logins never reach it.
        assertEquals(2, server.calls("/auth/login"));
        // The map from the first login is reused with a wrong password, so this refusal comes from
        // the server rather than from input validation.
        appAndUser.put("password", "wrong");
        refused(ResultCode.FAILURE_GATEWAY_UNAUTHORIZED.getCode(), () -> GatewayHelper.login(config, appAndUser, "r8"));

        // The Gateway is built before logout. After logout, its permission check is expected to be
        // refused as unauthorized.
        Gateway gateway = GatewayHelper.createGateway(config, token, "r9");
        GatewayHelper.logout(config, token, "r10");
        assertFalse(server.sessions().contains(appProvider.getString("_session_id")));
        refused(ResultCode.FAILURE_GATEWAY_UNAUTHORIZED.getCode(), () -> gateway.hasPermission("/orders/list", "GET"));
    }
}
