package com.wellato.api.gateway.attributes.fetcher;

import com.wellato.api.common.IToken;
import com.wellato.api.gateway.util.TokenUtils;

import java.net.URI;

/**
 * What an attribute fetcher needs from the gateway: the token, its serialized form, the trusted
 * auth URL and the token helper.
 */
public class GatewayAttributeHelper {

    /**
     * A plain holder with no checks: every field stays null until set, so a fetcher gets only what
     * its caller filled in.
     */
    private String serializedToken;
    private IToken token;
    private URI trustedAuthUrl;
    private TokenUtils tokenUtils;

    public String getSerializedToken() {
        return serializedToken;
    }

    public void setSerializedToken(String serializedToken) {
        this.serializedToken = serializedToken;
    }

    public IToken getToken() {
        return token;
    }

    public void setToken(IToken token) {
        this.token = token;
    }

    public URI getTrustedAuthUrl() {
        return trustedAuthUrl;
    }

    public void setTrustedAuthUrl(URI trustedAuthUrl) {
        this.trustedAuthUrl = trustedAuthUrl;
    }

    public TokenUtils getTokenUtils() {
        return tokenUtils;
    }

    public void setTokenUtils(TokenUtils tokenUtils) {
        this.tokenUtils = tokenUtils;
    }
}
