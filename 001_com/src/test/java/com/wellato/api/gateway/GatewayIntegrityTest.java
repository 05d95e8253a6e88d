/*
 * Checks a Gateway's request integrity check and response signing, using tokens from a local
 * IdentityServer. Each test starts a fresh server and builds a config that adds an environment
 * GUID and a service-to-identity secret. It then gets a Gateway from a token for a named app. The
 * header helper computes the expected hash with GatewayHelper and joins it to a fixed random
 * string with a semicolon. The tests check that a matching body and salt pass, that a changed body
 * or salt fails, and that response hashes equal ones computed independently.
 */
package com.wellato.api.gateway;

import com.wellato.api.auth.common.Integrity;
import com.wellato.api.auth.common.ResultCode;
import com.wellato.api.security.HttpIntegrityUtils;

import identityserver.IdentityServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.wellato.api.gateway.GatewayStandIn.refused;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Request and response integrity with the salts the identity server stand-in serves. */
class GatewayIntegrityTest {

    /**
     * Fixed random part of every integrity header. The expected response hashes are computed from
     * it too, so header() and the assertions must use the same value.
     */
    private static final String RANDOM = "ab12cd34ef";

    private IdentityServer server;
    private GatewayConfig config;

    @BeforeEach
    void startServer() throws Exception {
        server = GatewayStandIn.start();
        Map<String, String> params = GatewayStandIn.params(server);
        // These keys are added on top of the online parameters. params() returns a new mutable
        // HashMap on each call, so other tests are not affected.
        params.put("ENV_GUID_KEY", "env-1");
        params.put("SERVICE_TO_IDENTITY_SECRET", "middleware-secret");
        config = GatewayStandIn.config(params);
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    private Gateway gatewayFor(String appId) throws Exception {
        // Issues a token from the auth issuer with the claims of the seeded user and the named
        // app. The app decides whether integrity is required, as the orders and payments gateways
        // below show.
        String token = server.issueToken("auth", server.claimsFor(server.user("alice"), server.app(appId)));
        return GatewayHelper.createGateway(config, token, "r1");
    }

    private static InputStream body(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String header(String salt, String text, boolean multipart) throws Exception {
        Integrity computed = GatewayHelper.computeRequestIntegrity(salt, RANDOM, body(text), multipart,
                GatewayStandIn.TENANT, "r1");
        // The header is the random string, a semicolon, then the hash. A header without the
        // semicolon is refused further down with FAILURE_VALIDATE_INTEGRITY_HEADER.
        return RANDOM + ";" + computed.getIntegrityHash();
    }

    @Test
    void checksRequestsAndSignsResponses() throws Exception {
        // Only the payments app requires an integrity check or encryption, so an orders gateway
        // reports false.
        assertFalse(gatewayFor("orders").isIntegrityCheckOrEncryptionRequired());
        Gateway gateway = gatewayFor("payments");
        assertTrue(gateway.isIntegrityCheckOrEncryptionRequired());

        String payload = "{\n  \"amount\": 10\n}\n";
        String header = header("payments-secondary-salt", payload, false);
        // Besides the pass flag, the result carries a stream holding the unchanged body, which the
        // next assertion reads back.
        Integrity checked = gateway.checkRequestIntegrity(header, body(payload), false);
        assertTrue(checked.isIntegrityPassed());
        assertEquals(payload, new String(checked.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // Same header with a different body: the hash no longer matches, so the check fails
        // without throwing.
        assertFalse(gateway.checkRequestIntegrity(header, body("{\"amount\":99}"), false).isIntegrityPassed());
        assertFalse(gateway.checkRequestIntegrity(header("other-salt", payload, false), body(payload), false)
                .isIntegrityPassed());
        refused(ResultCode.FAILURE_VALIDATE_INTEGRITY_HEADER.getCode(),
                () -> gateway.checkRequestIntegrity("no-separator", body(payload), false));

        byte[] response = "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
        // The request check runs before generateResponseIntegrity. The response hash must then
        // match one computed with the secondary salt the request header was made with.
        gateway.checkRequestIntegrity(header, body(payload), false);
        assertEquals(GatewayHelper.computeResponseIntegrity("payments-secondary-salt", RANDOM, response,
                GatewayStandIn.TENANT, "r1").getIntegrityHash(),
                gateway.generateResponseIntegrity(header, response, "application/json").getIntegrityHash());
    }

    @Test
    void multipartAndPassThroughSignTheRandomString() throws Exception {
        Gateway gateway = gatewayFor("payments");
        // The header is computed over an empty multipart body, yet a different body passes below,
        // so the multipart check does not hash the body content. The primary salt is used here.
        String header = header("payments-primary-salt", "", true);
        assertTrue(gateway.checkRequestIntegrity(header, body("--part--"), true).isIntegrityPassed());
        // For pass-through responses, the hash must equal HttpIntegrityUtils' hash over the salt
        // and the whole header, not over any response bytes.
        assertEquals(HttpIntegrityUtils.generateResponseIntegrity("payments-primary-salt", header).getIntegrityHash(),
                gateway.generateResponseIntegrity(header, "multipart/form-data", true).getIntegrityHash());
    }
}
