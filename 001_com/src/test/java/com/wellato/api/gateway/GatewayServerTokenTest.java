/*
 * Generates RSA and DSA token signing keys and serves each key's metadata from a route on a local
 * IdentityServer. It then signs server-to-server tokens that point at that route. A gateway built
 * from such a token must expose the environment as the _acs claim and s2s as the _type claim. A
 * token signed by another key that reuses the first key's hash is refused. So is a token whose
 * metadata names an ACS that the token's ACS is only a prefix of.
 */
package com.wellato.api.gateway;

import com.wellato.api.auth.common.ResultCode;
import com.wellato.api.common.AlgorithmType;
import com.wellato.api.security.KonyJWTTokenSigningKeyInfo;

import identityserver.IdentityServer;
import identityserver.IdentityServer.Reply;

import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.wellato.api.gateway.GatewayStandIn.refused;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Token signing keys and the server-to-server token signed with them, validated by a gateway
 * against the key's metadata served by a trusted issuer.
 */
class GatewayServerTokenTest {

    /**
     * Shared by every test in the class, started once before them and stopped after them.
     */
    private static IdentityServer server;

    @BeforeAll
    static void startServer() throws Exception {
        server = GatewayStandIn.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @Test
    void serverTokenVerifiesWithSigningKey() throws Exception {
        Map<String, String> params = GatewayStandIn.params(server);
        params.put("ENV_GUID_KEY", "env-1");
        params.put("host_name", "feature-host-1");
        GatewayConfig config = GatewayStandIn.config(params);
        // Runs the same checks for an RSA key (false) and a DSA key (true).
        for (boolean useDSA : new boolean[] { false, true }) {
            KonyJWTTokenSigningKeyInfo key = GatewayHelper.generateTokenSigningKey("env-1", useDSA);
            assertEquals(useDSA ? AlgorithmType.DSA : AlgorithmType.RSA, key.getAlgo());
            // The route prefix includes the algorithm, so each iteration gets its own metadata
            // route.
            String prefix = "/s2s-" + key.getAlgo() + "/";
            // Serves the key's metadata only for its own public key hash; any other hash gets a
            // 404.
            server.route("GET", prefix + "{hash}", call -> call.pathParams.get("hash").equals(key.getPublicKeyhash())
                    ? Reply.json(new JSONObject().put("issuer_url", server.url("partner"))
                            .put("acsName", key.getAcsName()).put("publicKeyOrCert", key.getPublicKeyOrCert())
                            .put("metadata", key.getMetadata()))
                    : Reply.status(404, "no such key"));

            String token = GatewayHelper.generateKonyToken(key, server.url("partner"), prefix);

            Gateway gateway = GatewayHelper.createGateway(config, "Bearer " + token, "r1");
            assertEquals("env-1", gateway.getClaimsToken().getClaim("_acs"));
            assertEquals("s2s", gateway.getClaimsToken().getClaim("_type"));

            KonyJWTTokenSigningKeyInfo otherKey = GatewayHelper.generateTokenSigningKey("env-1", useDSA);
            // Copying the hash makes the foreign token fetch the first key's metadata, so its
            // signature has to fail against that public key.
            otherKey.setPublicKeyhash(key.getPublicKeyhash());
            String foreign = GatewayHelper.generateKonyToken(otherKey, server.url("partner"), prefix);
            refused(ResultCode.FAILURE_INVALID_TOKEN.getCode(), () -> GatewayHelper.createGateway(config, foreign, "r2"));
        }

        // metadata naming another ACS that the token's ACS is a prefix of is refused
        KonyJWTTokenSigningKeyInfo key = GatewayHelper.generateTokenSigningKey("env-1", false);
        // Answers any hash with the key's valid material but the ACS name env-10.
        server.route("GET", "/s2s-other-acs/{hash}", call -> Reply.json(new JSONObject()
                .put("issuer_url", server.url("partner")).put("acsName", "env-10")
                .put("publicKeyOrCert", key.getPublicKeyOrCert()).put("metadata", key.getMetadata())));

        String token = GatewayHelper.generateKonyToken(key, server.url("partner"), "/s2s-other-acs/");

        refused(ResultCode.FAILURE_GATEWAY_METADATA_ERR.getCode(), () -> GatewayHelper.createGateway(config, token, "r1"));
    }
}
