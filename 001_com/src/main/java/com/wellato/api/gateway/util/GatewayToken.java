/*
 * Builds a read-only token from an Authorization header value and records how it was presented. A
 * "Basic " header is Base64-decoded into an app key and secret, which are exchanged through an app
 * login for a JWT. A "Bearer " header has its scheme word removed. Any other value is parsed as a
 * raw JWT. In every case the parsed JWT fills the inherited token state, while value keeps the
 * original header.
 */
package com.wellato.api.gateway.util;

import com.wellato.api.auth.exceptions.InvalidTokenException;
import com.wellato.api.auth.jwt.common.ReadOnlyKonyToken;
import com.wellato.api.common.LoginTypes;
import com.wellato.api.gateway.GatewayConfig;
import com.wellato.api.gateway.GatewayException;
import com.wellato.api.gateway.GatewayHelper;
import com.wellato.api.util.EncodeUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GatewayToken extends ReadOnlyKonyToken {

    private GatewayTokenType type;
    private String value;

    public GatewayToken(GatewayConfig config, String authHeaderValue, String requestId) throws InvalidTokenException, GatewayException {
        gatewayTokenInstance(config,authHeaderValue,requestId);
    }

    /**
     * Leaves the token unparsed and marked INVALID, with value null.
     */
    GatewayToken() {
        this.type = GatewayTokenType.INVALID;
    }

    void gatewayTokenInstance(GatewayConfig config, String authHeaderValue, String requestId) throws InvalidTokenException, GatewayException {
        // Stored before parsing, so value keeps the scheme word, for example "Bearer abc", not
        // just the JWT.
        this.value = authHeaderValue;
        // The prefix check ignores case and includes the space, so "basic x" matches but "Basicx"
        // falls through to the raw JWT branch.
        if (StringUtils.startsWithIgnoreCase(authHeaderValue, "Basic ")) {
            this.type = GatewayTokenType.BASIC;
            String decodedValue = null;
            try {
                decodedValue = EncodeUtils.decodeBase64ToString(getValueFromAuthHeader(authHeaderValue));
            } catch (IllegalArgumentException e) {
                throw new InvalidTokenException(
                        "Invalid basic auth header passed");
            }
            // split drops empty tokens and splits on every colon. "key:" gives one part and
            // "k:s:x" gives three, so both are rejected; a secret containing a colon therefore
            // fails here.
            String[] appCreds = StringUtils.split(decodedValue, ":");
            if (appCreds == null || appCreds.length != 2)
                throw new InvalidTokenException(
                        "Invalid basic auth header passed");
            String jwtToken = getAnonymousLoginToken(config, appCreds[0], appCreds[1], requestId);
            super.parseJWTToken(jwtToken);
        } else if (StringUtils.startsWithIgnoreCase(authHeaderValue, "Bearer ")) {
            this.type = GatewayTokenType.BEARER;
            String jwtToken = getValueFromAuthHeader(authHeaderValue);
            super.parseJWTToken(jwtToken);
        } else {
            this.type = GatewayTokenType.JWT;
            super.parseJWTToken(authHeaderValue);
        }
    }

    String getValueFromAuthHeader(String authHeaderValue) throws InvalidTokenException {
        // Splits on whitespace, so repeated spaces after the scheme are tolerated. A bare "Bearer
        // " leaves one part and is rejected.
        String[] authHeader = StringUtils.split(authHeaderValue);
        if (authHeader.length < 2)
            throw new InvalidTokenException(
                    "Invalid basic/bearer auth header passed: " + authHeaderValue);
        return authHeader[1];
    }

    private String getAnonymousLoginToken(GatewayConfig config, String appKey, String appSecret, String requestId) throws GatewayException {
        Map<String, String> loginParams = new HashMap<>();
        loginParams.put("app_key", appKey);
        loginParams.put("app_secret", appSecret);
        // The login result is used directly as the JWT to parse, so a login failure reaches the
        // caller as a GatewayException before any token parsing.
        return GatewayHelper.login(config, loginParams, requestId, LoginTypes.APP);
    }

    public GatewayTokenType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
