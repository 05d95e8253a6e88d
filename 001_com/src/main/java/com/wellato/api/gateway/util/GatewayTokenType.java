package com.wellato.api.gateway.util;

/**
 * Form of the authorization header a gateway token came from.
 */
public enum GatewayTokenType {
    /** "Basic" app key and secret, exchanged for an anonymous app login token. */
    BASIC,
    /** "Bearer" JWT. */
    BEARER,
    /** A bare JWT. */
    JWT,
    /** Not parsed. */
    INVALID
}
