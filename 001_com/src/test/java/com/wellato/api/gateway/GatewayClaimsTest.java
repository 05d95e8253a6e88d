/*
 * Tests how a gateway exchanges a caller's token for a claims token at the identity server's
 * /auth/claims path, reads permissions and roles from it, and evicts cached claims tokens by token
 * or by session. A new identity server from GatewayStandIn is started before each test and stopped
 * after it. The server counts calls per path, so the /auth/claims counts show which checks were
 * served from the cache. signIn logs in with app credentials and a user id, then builds a Gateway
 * from the bearer token.
 */
package com.wellato.api.gateway;

import com.wellato.api.auth.common.ResultCode;

import identityserver.IdentityServer;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.wellato.api.gateway.GatewayStandIn.refused;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The claims token the stand-in exchanges a gateway's token for, and its eviction by session. */
class GatewayClaimsTest {

    private IdentityServer server;
    private GatewayConfig config;

    @BeforeEach
    void startServer() throws Exception {
        server = GatewayStandIn.start();
        config = GatewayStandIn.config(GatewayStandIn.params(server));
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /**
     * Each call logs in afresh, so every Gateway it returns carries its own token.
     */
    private Gateway signIn(String userid, String requestId) throws GatewayException {
        String token = GatewayHelper.login(config, Map.of("app_key", "orders-key", "app_secret", "orders-secret",
                "userid", userid, "password", userid + "-pass"), requestId);
        return GatewayHelper.createGateway(config, "Bearer " + token, requestId);
    }

    @Test
    void permissionsAndRolesComeFromTheExchangedToken() throws Exception {
        Gateway alice = signIn("alice", "r1");

        // Unprefixed and prefixed resource paths are both checked; access to the engagement
        // namespace and to the middleware one both come from the same claims.
        assertTrue(alice.hasPermission("/orders/list", "GET"));
        assertTrue(alice.hasPermission("acme.MIDDLEWARE:/orders/new", "POST"));
        assertTrue(alice.hasPermission("acme.ENGAGEMENT:/offers/today", "GET"));
        assertFalse(alice.hasPermission("/orders/list", "DELETE"));
        assertFalse(alice.hasPermission("/payments/list", "GET"));
        // Two exchanges so far, and the unchanged count after getAccountsRoles shows the roles are
        // read from the claims already held.
        assertEquals(2, server.calls("/auth/claims"));
        assertEquals(List.of("acme.accounts:admin", "acme.accounts:billing"), alice.getAccountsRoles());
        assertEquals(2, server.calls("/auth/claims"));
        // An empty HTTP method is refused with the invalid-resource-permission code, not simply
        // denied.
        refused(ResultCode.FAILURE_GATEWAY_INVALID_RES_PERM.getCode(), () -> alice.hasPermission("/orders/list", ""));

        Gateway bob = signIn("bob", "r2");
        assertFalse(bob.hasPermission("/orders/list", "GET"));
        // A user with no account roles gets the single value ending in ":None" rather than an
        // empty list.
        assertEquals(List.of("acme.accounts:None"), bob.getAccountsRoles());
    }

    @Test
    void trustedTokenCoveringTheNamespaceAfterAWildcardOneIsNotExchanged() throws Exception {
        String authz = new JSONObject().put("permissions", new JSONObject()
                .put("globex.*:/orders/*", List.of("r")).put("acme.MIDDLEWARE:/orders/*", List.of("r"))).toString();
        Map<String, Object> claims = server.claimsFor(server.user("alice"), null);
        // The permissions JSON travels in the _authz claim as URL-safe Base64 without padding.
        claims.put("_authz", Base64.getUrlEncoder().withoutPadding().encodeToString(authz.getBytes(StandardCharsets.UTF_8)));
        Gateway alice = GatewayHelper.createGateway(config, server.issueToken("auth", claims), "r1");

        assertTrue(alice.hasPermission("/orders/list", "GET"));
        // No call to /auth/claims was made, so the gateway checked permissions from the issued
        // token itself.
        assertEquals(0, server.calls("/auth/claims"));
    }

    @Test
    void cleanupEvictsTheExchangedTokensOfTheSessions() throws Exception {
        Gateway first = signIn("alice", "r1");
        Gateway second = signIn("alice", "r2");
        Gateway third = signIn("alice", "r3");
        Gateway[] gateways = { first, second, third };
        for (Gateway gateway : gateways) {
            assertTrue(gateway.hasPermission("/orders/list", "GET"));
            // The second check on each gateway is served from the cache: three gateways, three
            // exchanges.
            assertTrue(gateway.hasPermission("/orders/list", "GET"));
        }
        assertEquals(3, server.calls("/auth/claims"));

        // Evicting the first gateway's claims token makes only its next check exchange again,
        // which brings the count to 4.
        GatewayHelper.cleanupTokenInGatewayCache(first.getClaimsToken().build());
        for (Gateway gateway : gateways) {
            gateway.hasPermission("/orders/list", "GET");
        }
        assertEquals(4, server.calls("/auth/claims"));

        // Evicting by the second gateway's session id costs one more exchange, which brings the
        // count to 5.
        GatewayHelper.cleanupSessionIdsInGatewayCache(List.of(sessionId(second)));
        for (Gateway gateway : gateways) {
            gateway.hasPermission("/orders/list", "GET");
        }
        assertEquals(5, server.calls("/auth/claims"));

        // a session clearance token names several sessions
        String sessionIds = new JSONObject().put("sessionIds", List.of(sessionId(first), sessionId(third))).toString();
        // The clearance token names two sessions in a Base64 JSON claim, and both gateways
        // exchange again, which brings the count from 5 to 7.
        GatewayHelper.cleanupTokenInGatewayCache(server.issueToken("auth", Map.of("_session_type", "clearSessions",
                "_session_id", Base64.getEncoder().encodeToString(sessionIds.getBytes(StandardCharsets.UTF_8)))));
        for (Gateway gateway : gateways) {
            gateway.hasPermission("/orders/list", "GET");
        }
        assertEquals(7, server.calls("/auth/claims"));
    }

    private static String sessionId(Gateway gateway) {
        return (String) gateway.getClaimsToken().getClaim("_session_id");
    }
}
