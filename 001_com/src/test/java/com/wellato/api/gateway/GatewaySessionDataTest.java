/*
 * Checks the data a Gateway fetches for a logged-in session from a local IdentityServer: licence
 * status; security, user and app attributes; user identity and profile; and the identity service's
 * app and provider lists. Each test starts a fresh server, so the server's call counters start at
 * zero. Most tests first log in the seeded user with app and user credentials. The call counts on
 * server paths show which getters cache: licence status until it is removed, security attributes
 * until a refresh is asked for, and app attributes across calls. Profile requests are made only
 * for gateways built from a user token with an online config.
 */
package com.wellato.api.gateway;

import com.wellato.api.auth.common.ResultCode;
import com.wellato.api.common.IToken;
import com.wellato.api.gateway.attributes.fetcher.GatewayAttributeHelper;
import com.wellato.api.gateway.attributes.fetcher.GatewayUserAttributeFetcher;
import com.wellato.api.gateway.dto.AppDTO;
import com.wellato.api.gateway.dto.AppProviderDTO;
import com.wellato.api.gateway.dto.ProviderDTO;
import com.wellato.api.gateway.dto.ProviderType;
import com.wellato.api.gateway.util.GatewayUtils;
import com.wellato.api.gateway.util.TokenUtils;

import identityserver.IdentityServer;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.wellato.api.gateway.GatewayStandIn.refused;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Licence status, session attributes, user identity and profile, identity service of a signed-in gateway. */
class GatewaySessionDataTest {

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
     * Logs in with both app and user credentials, so the token carries both app and user claims.
     */
    private String aliceToken() throws GatewayException {
        return GatewayHelper.login(config, Map.of("app_key", "orders-key", "app_secret", "orders-secret",
                "userid", "alice", "password", "alice-pass"), "login");
    }

    @Test
    void licenceStatusIsTheStandInsExpiredLicenceCachedUntilRemoved() throws Exception {
        Gateway gateway = GatewayHelper.createGateway(config, aliceToken(), "r1");

        // The served licence is expired, so the status is invalid with reason LICENSE_EXPIRED and
        // a grace-period status nested under license_status.
        Map<String, Object> status = gateway.getLicenseStatus();
        assertEquals(false, status.get("is_license_valid"));
        assertEquals("LICENSE_EXPIRED", status.get("reason"));
        assertEquals("RUNTIME_GRACE_PERIOD_EXPIRED", ((Map<?, ?>) status.get("license_status")).get("status"));
        assertEquals("LICENSE_EXPIRED", gateway.getLicenseStatus().get("reason"));
        // The second getLicenseStatus call came from cache: the licence endpoint was called only
        // once.
        assertEquals(1, server.calls("/accounts/api/v1/license"));

        // After the cached entry is removed, the next call fetches again and the count rises to 2.
        gateway.removeLicenseStatusFromCache();
        assertEquals("LICENSE_EXPIRED", gateway.getLicenseStatus().get("reason"));
        assertEquals(2, server.calls("/accounts/api/v1/license"));
    }

    @Test
    void sessionAttributesAreFetchedCachedAndRefreshedOnRequest() throws Exception {
        Gateway gateway = GatewayHelper.createGateway(config, aliceToken(), "r1");

        assertEquals(Map.of("max_amount", "5000", "mfa", "otp"), gateway.getSecurityAttributes("userstore", false));
        assertEquals(Map.of("department", "sales", "region", "emea"), gateway.getUserAttributes("userstore"));
        assertEquals(Map.of("channel", "web"), gateway.getAppAttributes());

        // Changes the server's data behind the cache, so the next non-refresh call still returns
        // the old otp value.
        server.user("alice").getJSONObject("security_attributes").getJSONObject("userstore").put("mfa", "push");
        assertEquals("otp", gateway.getSecurityAttributes("userstore", false).get("mfa"));
        assertEquals(1, server.calls("/auth/session/security_attributes"));
        // Passing true forces a fetch that picks up push. The following false call also returns
        // push with the count at 2, so the refreshed value was cached.
        assertEquals("push", gateway.getSecurityAttributes("userstore", true).get("mfa"));
        assertEquals("push", gateway.getSecurityAttributes("userstore", false).get("mfa"));
        assertEquals(2, server.calls("/auth/session/security_attributes"));
        // App attributes were fetched once, for the earlier call, and served from cache since
        // then.
        assertEquals("web", gateway.getAppAttributes().get("channel"));
        assertEquals(1, server.calls("/auth/session/app_attributes"));

        // Asking for corp-ldap's user attributes fails with the get-user-attributes code.
        refused(ResultCode.FAILURE_GATEWAY_ERR_GET_USER_ATTRIBUTES.getCode(), () -> gateway.getUserAttributes("corp-ldap"));
    }

    @Test
    void attributeFetcherFailsWithItsOwnResultCode() throws Exception {
        Gateway gateway = GatewayHelper.createGateway(config, aliceToken(), "r1");
        // Builds the fetcher's helper by hand from the gateway's claims token and trust URL, and
        // replaces TokenUtils so every authenticated GET throws.
        GatewayAttributeHelper helper = new GatewayAttributeHelper();
        helper.setToken(gateway.getClaimsToken());
        helper.setTrustedAuthUrl(config.getTrustAuthUrl());
        helper.setTokenUtils(new TokenUtils() {
            @Override
            public Map<String, Object> doAuthenticatedHttpGetRequest(IToken token, String serializedInputToken,
                    String key, boolean isRefresh, URI requestUri, ResultCode failureErrorCode) {
                // An unchecked exception rather than a GatewayException; the fetcher is still
                // expected to report its own result code.
                throw new IllegalStateException("connection pool shut down");
            }
        });

        refused(ResultCode.FAILURE_GATEWAY_ERR_GET_USER_ATTRIBUTES.getCode(), () -> new GatewayUserAttributeFetcher(helper,
                false).fetchAttribute("userstore", GatewayUtils.createTenantContext("acme", "r2")));
    }

    @Test
    void identityAndProfileOnlineFromProfileAndOfflineFromTheToken() throws Exception {
        String token = aliceToken();
        // Changes the stored last name after the token is issued. The online gateway must then
        // show the new name from the profile, and the offline one the old name from the token.
        server.user("alice").put("lastname", "Arden");

        Gateway online = GatewayHelper.createGateway(config, token, "r1");
        assertEquals("alice", online.getUserId());
        assertEquals(1001, online.getPUID());
        assertEquals("alice@acme.example", online.getEmailId());
        assertEquals("orders", online.getAppId());
        assertEquals("Alice", online.getFirstName());
        assertEquals("Arden", online.getLastName());
        // All the getters above made a single profile request.
        assertEquals(1, server.calls("/auth/profile"));

        Map<String, String> params = GatewayStandIn.params(server);
        params.put("offline", "true");
        // Same token with an offline config: the last name is Archer, the value from before the
        // change.
        Gateway offline = GatewayHelper.createGateway(GatewayStandIn.config(params), token, "r2");
        assertEquals("Alice", offline.getFirstName());
        assertEquals("Archer", offline.getLastName());

        String appKey = Base64.getEncoder().encodeToString("orders-key:orders-secret".getBytes(StandardCharsets.UTF_8));
        // A Basic app-key header gives an anonymous session named Anonymous. The profile count
        // stays at 1, so no profile request is made for it.
        Gateway anonymous = GatewayHelper.createGateway(config, "Basic " + appKey, "r3");
        assertEquals("Anonymous", anonymous.getFirstName());
        assertEquals(1, server.calls("/auth/profile"));
    }

    @Test
    void identityServiceListsAppsAndProviders() throws Exception {
        IdentityService identity = GatewayHelper.createGateway(config, aliceToken(), "r1").getIdentityService();

        // The userstore identity service is used by the orders and payments apps, returned in that
        // order.
        assertEquals(List.of("orders", "payments"), identity.getAppsByServiceNameAndType("userstore", "Identity")
                .getAppDTOList().stream().map(AppDTO::getAppId).collect(Collectors.toList()));
        List<AppDTO> integration = identity.getAppsByServiceNameAndType("OrdersService", "Integration").getAppDTOList();
        assertEquals(List.of("orders-key"), integration.stream().map(AppDTO::getAppKey).collect(Collectors.toList()));

        List<AppProviderDTO> providers = identity.getProvidersOfApp("payments");
        // Providers come back as corp-ldap then userstore. Each provider URL is the server base,
        // /auth/, and the provider name.
        assertEquals(List.of("corp-ldap", "userstore"), providers.stream().map(AppProviderDTO::getProviderName).collect(Collectors.toList()));
        assertEquals(server.baseUrl() + "/auth/corp-ldap", providers.get(0).getProviderUrl());

        List<ProviderDTO> ldap = identity.filterProvidersByType(ProviderType.OPEN_LDAP);
        assertEquals(1, ldap.size());
        assertEquals("corp-ldap", ldap.get(0).getName());
        assertEquals(ProviderType.OPEN_LDAP, ldap.get(0).getType());

        // An empty service name is refused with the empty-service-inputs code.
        refused(ResultCode.FAILURE_GATEWAY_GET_APPS_EMPTY_SERVICE_INPUTS.getCode(),
                () -> identity.getAppsByServiceNameAndType("", "Identity"));
    }
}
