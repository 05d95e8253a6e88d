/*
 * Sets up the shared fetcher base with the user-attributes cache key suffix and auth path, and
 * with the result code used when that fetch fails.
 */
package com.wellato.api.gateway.attributes.fetcher;

import com.wellato.api.auth.common.ResultCode;
import com.wellato.api.gateway.GatewayConstants;

/**
 * Fetches the user attributes of the token's session.
 */
public class GatewayUserAttributeFetcher extends AbstractGatewayAttributeFetcher {

    public GatewayUserAttributeFetcher(GatewayAttributeHelper attrHelper, boolean refresh) {
        // The refresh flag and helper are passed on unchanged.
        super(GatewayConstants.USER_ATTRIBUTES_CACHE_KEY_SUFFIX, GatewayConstants.AUTH_USER_ATTRIBUTES_PATH, refresh,
                ResultCode.FAILURE_GATEWAY_ERR_GET_USER_ATTRIBUTES, attrHelper);
    }
}
