/*
 * Sets up the shared fetcher base with the security-attributes cache key suffix and auth path, and
 * with the result code used when that fetch fails.
 */
package com.wellato.api.gateway.attributes.fetcher;

import com.wellato.api.auth.common.ResultCode;
import com.wellato.api.gateway.GatewayConstants;

/**
 * Fetches the security attributes of the token's session.
 */
public class GatewaySecurityAttributeFetcher extends AbstractGatewayAttributeFetcher {

    public GatewaySecurityAttributeFetcher(GatewayAttributeHelper attrHelper, boolean refresh) {
        // The refresh flag and helper are passed on to the base unchanged.
        super(GatewayConstants.SECURITY_ATTRIBUTES_CACHE_KEY_SUFFIX, GatewayConstants.AUTH_SECURITY_ATTRIBUTES_PATH, refresh,
                ResultCode.FAILURE_GATEWAY_ERR_GET_SECURITY_ATTRIBUTES, attrHelper);
    }
}
