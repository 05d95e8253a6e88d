package com.wellato.api.gateway.attributes.fetcher;

import com.wellato.api.common.TenantContext;
import com.wellato.api.gateway.GatewayException;

import java.util.Map;

/**
 * Fetches one kind of session attributes of a gateway token.
 */
public interface IGatewayAttributeFetcher {

    /**
     * @param providerId the identity provider the attributes belong to; blank for app attributes
     */
    Map<String, Object> fetchAttribute(String providerId, TenantContext tenantContext) throws GatewayException;
}
