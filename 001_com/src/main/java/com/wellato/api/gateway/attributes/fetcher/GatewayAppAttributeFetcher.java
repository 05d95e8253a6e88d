/*
 * Passes the app-attributes cache key suffix, auth path and failure code to the shared fetcher
 * base; the security and user fetchers differ from this one only in these constants.
 */
package com.wellato.api.gateway.attributes.fetcher;

import com.wellato.api.auth.common.ResultCode;
import com.wellato.api.gateway.GatewayConstants;

/**
 * Fetches the app attributes of the token's session.
 */
public class GatewayAppAttributeFetcher extends AbstractGatewayAttributeFetcher {

    public GatewayAppAttributeFetcher(GatewayAttributeHelper attrHelper, boolean refresh) {
        super(GatewayConstants.APP_ATTRIBUTES_CACHE_KEY_SUFFIX, GatewayConstants.AUTH_APP_ATTRIBUTES_PATH, refresh,
                ResultCode.FAILURE_GATEWAY_GET_APP_ATTRIBUTES, attrHelper);
    }
}
