/*
 * Builds Gateways from tokens the local IdentityServer issues and checks the identity each
 * exposes, the metadata and trust-group requests it triggers, and the result codes for tokens that
 * must be refused. Online validation fetches the issuer's metadata from a path given by the
 * token's _issmeta claim. A config naming environment env-1 also accepts the partner issuer
 * through that environment's trust group. Offline validation relies on the configured trust
 * certificate and makes no metadata request. A Basic header with an app key and secret logs in
 * anonymously instead of carrying a token.
 */
package com.wellato.api.gateway;

import com.wellato.api.auth.common.ResultCode;

import identityserver.IdentityServer;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.wellato.api.gateway.GatewayStandIn.refused;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** A Gateway from a token of the identity server stand-in, online and offline. */
class GatewayTokenValidationTest {

    /**
     * Static so the static helpers can reach it, though it is reassigned before each test.
     */
    private static IdentityServer server;

    /** A server a test, each with its own key, so metadata fetches count per test. */
    @BeforeEach
    void startServer() throws Exception {
        server = GatewayStandIn.start();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /**
     * Takes the seeded user's claims with no app and overlays the extra claims, so a value such as
     * exp can be replaced, then signs them for the given issuer.
     */
    private static String aliceToken(String issuer, Map<String, Object> extraClaims) throws Exception {
        Map<String, Object> claims = server.claimsFor(server.user("alice"), null);
        claims.putAll(extraClaims);
        return server.issueToken(issuer, claims);
    }

    /**
     * The issuer name followed by the token's _issmeta claim, which is read by verifying the token
     * with the server.
     */
    private static String metadataPath(String issuer, String token) {
        return "/" + issuer + server.verify(token).getString("_issmeta");
    }

    @Test
    void validatesTokensOnline() throws Exception {
        Map<String, String> params = GatewayStandIn.params(server);
        params.put("ENV_GUID_KEY", "env-1");
        params.put("host_name", "feature-host-1");
        GatewayConfig config = GatewayStandIn.config(params);
        String token = aliceToken("auth", Map.of());

        // Passed with the Bearer prefix here; the same token without the prefix is accepted for
        // r2.
        Gateway gateway = GatewayHelper.createGateway(config, "Bearer " + token, "r1");

        assertEquals("alice", gateway.getUserId());
        assertEquals(1001, gateway.getPUID());
        assertEquals("alice@acme.example", gateway.getEmailId());
        assertEquals(server.url("auth"), gateway.getClaimsToken().getIssuer());
        // The claims token must rebuild exactly the serialized token that was passed in.
        assertEquals(token, gateway.getClaimsToken().build());
        // The first gateway made one metadata request.
        assertEquals(1, server.calls(metadataPath("auth", token)));
        assertEquals("alice", GatewayHelper.createGateway(config, token, "r2").getUserId());
        // an issuer of the environment's trust group
        assertEquals("alice", GatewayHelper.createGateway(config, aliceToken("partner", Map.of()), "r3").getUserId());
        // Accepting the partner token fetched env-1's trust group once.
        assertEquals(1, server.calls("/auth/api/v1/s2s_trust_security_group/env-1"));
    }

    @Test
    void validatesTokensOfflineAgainstConfiguredCertificate() throws Exception {
        Map<String, String> params = GatewayStandIn.params(server);
        params.put("offline", "true");
        String token = aliceToken("auth", Map.of());

        assertEquals("alice", GatewayHelper.createGateway(GatewayStandIn.config(params), token, "r1").getUserId());
        // Offline validation made no metadata request.
        assertEquals(0, server.calls(metadataPath("auth", token)));

        // A certificate that cannot be parsed makes offline validation refuse the same token as
        // invalid.
        params.put("trust_cert", "not a certificate");
        GatewayConfig badCertificate = GatewayStandIn.config(params);
        refused(ResultCode.FAILURE_INVALID_TOKEN.getCode(), () -> GatewayHelper.createGateway(badCertificate, token, "r2"));
    }

    @Test
    void refusesExpiredForeignUntrustedAndIdTokens() throws Exception {
        GatewayConfig config = GatewayStandIn.config(GatewayStandIn.params(server));
        // Seconds since the epoch, the unit the exp claim uses.
        long now = System.currentTimeMillis() / 1000;

        // exp set 60 seconds in the past.
        String expired = aliceToken("auth", Map.of("exp", now - 60));
        GatewayException e = refused(ResultCode.FAILURE_GATEWAY_TOKEN_EXPIRED.getCode(),
                () -> GatewayHelper.createGateway(config, expired, "r1"));
        // The error also carries the MF code GWY-35 and the request id that was passed in.
        assertEquals("GWY-35", e.getError().getMfCode());
        assertEquals("r1", e.getError().getRequestId());

        // Re-signs valid claims with a new 2048-bit RSA key the server does not know, so only the
        // signature is wrong.
        JSONObject claims = server.verify(aliceToken("auth", Map.of()));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        String otherKey = IdentityServer.sign(claims, generator.generateKeyPair().getPrivate());
        refused(ResultCode.FAILURE_INVALID_TOKEN.getCode(), () -> GatewayHelper.createGateway(config, otherKey, "r2"));

        // The partner issuer is accepted in the online test, where the config names env-1. It is
        // refused here, where the config names no environment.
        String untrusted = aliceToken("partner", Map.of());
        refused(ResultCode.FAILURE_GATEWAY_ISSUER_NOT_TRUSTED.getCode(),
                () -> GatewayHelper.createGateway(config, untrusted, "r3"));

        // Refused even though it is signed by the auth issuer, because its token type is id_token.
        String idToken = aliceToken("auth", Map.of("_token_type", "id_token"));
        refused(ResultCode.FAILURE_INVALID_TOKEN.getCode(), () -> GatewayHelper.createGateway(config, idToken, "r4"));

        // A malformed Bearer value fails at token deserialization.
        refused(ResultCode.FAILURE_GATEWAY_ERR_TOKEN_DESER.getCode(),
                () -> GatewayHelper.createGateway(config, "Bearer not.a-token", "r5"));
    }

    @Test
    void basicAppKeyHeaderLogsInAnonymously() throws Exception {
        GatewayConfig config = GatewayStandIn.config(GatewayStandIn.params(server));
        String basic = "Basic " + Base64.getEncoder().encodeToString("orders-key:orders-secret".getBytes(StandardCharsets.UTF_8));

        Gateway gateway = GatewayHelper.createGateway(config, basic, "r1");

        assertEquals("anonymous", gateway.getUserId());
        // One /auth/login call is expected for the anonymous login, and the anonymous user has
        // PUID 3.
        assertEquals(3, gateway.getPUID());
        assertEquals("orders", gateway.getAppId());
        assertFalse(gateway.isIntegrityCheckOrEncryptionRequired());
        assertEquals(1, server.calls("/auth/login"));

        String wrongSecret = "Basic " + Base64.getEncoder().encodeToString("orders-key:wrong".getBytes(StandardCharsets.UTF_8));
        refused(ResultCode.FAILURE_GATEWAY_UNAUTHORIZED.getCode(), () -> GatewayHelper.createGateway(config, wrongSecret, "r2"));

        // Encodes the key alone, with no colon and secret after it.
        String keyOnly = Base64.getEncoder().encodeToString("orders-key".getBytes(StandardCharsets.UTF_8));
        GatewayException e = refused(ResultCode.FAILURE_GATEWAY_ERR_TOKEN_DESER.getCode(),
                () -> GatewayHelper.createGateway(config, "Basic " + keyOnly, "r3"));
        // The error cause's message must not contain the encoded credentials.
        assertFalse(e.getCause().getMessage().contains(keyOnly), e.getCause().getMessage());
    }
}
