/*
 * Tests GatewayHelper.createGatewayConfig against a parameter map. A single identity server serves
 * the whole class, and GatewayStandIn.params gives a valid base map that each case changes. The
 * first test checks the values read from the parameters, and the HTTP settings written to the
 * shared GatewayHttpParameters instance. The second test checks that missing or malformed values
 * are refused with their ResultCode.
 */
package com.wellato.api.gateway;

import com.wellato.api.auth.common.ResultCode;
import com.wellato.api.gateway.util.GatewayHttpParameters;
import com.wellato.api.gateway.util.ServiceType;

import identityserver.IdentityServer;

import java.net.URI;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.wellato.api.gateway.GatewayStandIn.refused;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Gateway configuration from its parameters. */
class GatewayConfigTest {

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
    void configFromParameters() throws Exception {
        Map<String, String> params = GatewayStandIn.params(server);
        // The trailing slash given here is absent from the URI the config returns.
        params.put("ACCOUNTS_AUTH_URL", server.url("accounts") + "/");
        // A trust_cert that is not a valid certificate is left out of the certificate store, while
        // accounts_cert is loaded.
        params.put("trust_cert", "-----BEGIN CERTIFICATE-----\nnot a certificate\n-----END CERTIFICATE-----");
        params.put("ENV_GUID_KEY", "env-1");
        params.put("host_name", "feature-host-1");
        // "TRUE" in capitals still turns offline mode on.
        params.put("offline", "TRUE");
        // The timeout, retry count and concurrent-session flag go into the GatewayHttpParameters
        // singleton, so they hold beyond this one config object.
        params.put("READ_TIMEOUT", "2000");
        params.put("RETRY_COUNT", "2");
        params.put("DISABLE_CONCURRENT_SESSIONS", "true");

        GatewayConfig config = GatewayHelper.createGatewayConfig(ServiceType.MIDDLEWARE, "acme", params);

        assertEquals(URI.create(server.url("accounts")), config.getAccountsAuthUrl());
        assertEquals(URI.create(server.url("auth")), config.getTrustAuthUrl());
        // Not set in this test, so it comes from the base map.
        assertEquals("100000002", config.getAccountId());
        // Built from the tenant, a dot, and the service type name.
        assertEquals("acme.MIDDLEWARE", config.getServiceIdentifier());
        assertEquals("env-1", config.getEnvironmentGuid());
        assertEquals("feature-host-1", config.getHostName());
        assertTrue(config.isOfflineMode());
        assertEquals("CN=identity-server-stand-in",
                config.getCertificateStore().get("accounts_cert").getSubjectX500Principal().getName());
        assertNull(config.getCertificateStore().get("trust_cert"));
        GatewayHttpParameters http = GatewayHttpParameters.getInstance();
        assertEquals(2000, http.getRequestConfig().getSocketTimeout());
        assertEquals(2, http.getRetries());
        assertTrue(http.isConcurrentSessionsDisabled());
        // The overload with an extra namespace argument sets the default resource namespace.
        assertEquals("acme.orders",
                GatewayHelper.createGatewayConfig(ServiceType.MIDDLEWARE, "acme", "acme.orders", params)
                        .getDefaultResourceNamespace());
    }

    @Test
    void missingOrMalformedParameterRefused() throws Exception {
        // A null map is refused with the invalid-map code before any single value is checked.
        refused(ResultCode.FAILURE_GATEWAY_INVALID_MAP.getCode(), () -> GatewayStandIn.config(null));

        Map<String, String> params = GatewayStandIn.params(server);
        params.remove("ACCOUNTS_AUTH_URL");
        refused(ResultCode.FAILURE_GATEWAY_INVALID_AUTH_URL.getCode(), () -> GatewayStandIn.config(params));

        Map<String, String> badTrustUrl = GatewayStandIn.params(server);
        // A URL without a scheme gets the same invalid-auth-URL code as a missing one.
        badTrustUrl.put("TRUST_AUTH_URL", "127.0.0.1/auth");
        refused(ResultCode.FAILURE_GATEWAY_INVALID_AUTH_URL.getCode(), () -> GatewayStandIn.config(badTrustUrl));

        Map<String, String> noAccount = GatewayStandIn.params(server);
        // A blank account id is treated as missing.
        noAccount.put("ACCOUNT_ID_KEY", " ");
        refused(ResultCode.FAILURE_GATEWAY_INVALID_ACCOUNT_ID.getCode(), () -> GatewayStandIn.config(noAccount));

        // An empty tenant is refused even though the map itself is valid.
        refused(ResultCode.FAILURE_GATEWAY_INVALID_TENANT.getCode(), () -> GatewayHelper
                .createGatewayConfig(ServiceType.MIDDLEWARE, "", GatewayStandIn.params(server)));
    }
}
