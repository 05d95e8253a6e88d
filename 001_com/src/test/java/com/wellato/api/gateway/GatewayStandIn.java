package com.wellato.api.gateway;

import com.wellato.api.gateway.util.ServiceType;

import identityserver.IdentityServer;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.function.Executable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Starts the identity server stand-in with the data of stubs/identityserver and gives the gateway
 * parameters that point at it.
 */
final class GatewayStandIn {

    /**
     * Every config and every integrity computation uses this tenant; a hash computed for another
     * tenant would not match.
     */
    static final String TENANT = "acme";

    private GatewayStandIn() {
    }

    static IdentityServer start() throws Exception {
        // The path is relative to the working directory, so tests must run from the module
        // directory for "../stubs" to resolve.
        return new IdentityServer(IdentityServer.readData(Paths.get("../stubs/identityserver/identity-data.json")))
                .start(0);
    }

    /** Online parameters: accounts and trust URLs, account id, certificates. */
    static Map<String, String> params(IdentityServer server) throws Exception {
        // A mutable map, so tests can add or replace keys before building a config.
        Map<String, String> params = new HashMap<>();
        params.put("ACCOUNTS_AUTH_URL", server.url("accounts"));
        params.put("TRUST_AUTH_URL", server.url("auth"));
        params.put("ACCOUNT_ID_KEY", server.data().getString("account_id"));
        // Both certificates are the server's own single certificate.
        params.put("accounts_cert", server.certificatePem());
        params.put("trust_cert", server.certificatePem());
        return params;
    }

    static GatewayConfig config(Map<String, String> params) throws GatewayException {
        return GatewayHelper.createGatewayConfig(ServiceType.MIDDLEWARE, TENANT, params);
    }

    /** Runs the call, which must throw a GatewayException of that result code, and returns it. */
    static GatewayException refused(int resultCode, Executable call) {
        // The exception's message goes into the assertion, so a wrong code shows what was thrown.
        // The exception is returned for further checks.
        GatewayException e = assertThrows(GatewayException.class, call);
        assertEquals(resultCode, e.getError().getCode(), e.getMessage());
        return e;
    }
}
