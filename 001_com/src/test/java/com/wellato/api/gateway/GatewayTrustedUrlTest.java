/*
 * Looks up an environment's trusted server and engagement URLs for a host through GatewayHelper,
 * against one local IdentityServer shared by both tests. It checks the refusal codes for an
 * unknown environment, a blank host and an auth URL that is not a full URL.
 */
package com.wellato.api.gateway;

import com.wellato.api.auth.common.ResultCode;

import identityserver.IdentityServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.wellato.api.gateway.GatewayStandIn.refused;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/** Trusted server URLs from the environment's trust security group. */
class GatewayTrustedUrlTest {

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
    void trustedUrlsFromTrustGroupAreCached() throws Exception {
        // The auth URL has a trailing slash here. Both lookups together make one trust-group
        // request, so the second is served from cache.
        String trustAuthUrl = server.url("auth") + "/";

        assertEquals(server.baseUrl() + "/services",
                GatewayHelper.getTrustedServerUrl(trustAuthUrl, "feature-host-1", "env-1"));
        assertEquals(server.baseUrl() + "/engagement",
                GatewayHelper.getTrustedEngagementUrl(trustAuthUrl, "feature-host-1", "env-1"));
        assertEquals(1, server.calls("/auth/api/v1/s2s_trust_security_group/env-1"));
    }

    @Test
    void unknownHostOrMissingInputRefused() throws Exception {
        String trustAuthUrl = server.url("auth");
        // The same host under env-2 fails with the general exception code.
        refused(ResultCode.FAILURE_EXCEPTION.getCode(),
                () -> GatewayHelper.getTrustedServerUrl(trustAuthUrl, "feature-host-1", "env-2"));

        GatewayException e = refused(ResultCode.FAILURE_INVALID_INPUT.getCode(),
                () -> GatewayHelper.getTrustedEngagementUrl(trustAuthUrl, " ", "env-1"));
        // The input refusal carries a request id even though none was passed in.
        assertNotNull(e.getError().getRequestId());

        // A bare "auth" is not a URL and is refused with the invalid auth URL code.
        refused(ResultCode.FAILURE_GATEWAY_INVALID_AUTH_URL.getCode(),
                () -> GatewayHelper.getTrustedServerUrl("auth", "feature-host-1", "env-1"));
    }
}
