package com.wellato.api.gateway.util;

/**
 * Kind of service a gateway runs in; with no default resource namespace the service identifier is
 * "tenant.TYPE", e.g. "acme.MIDDLEWARE".
 */
public enum ServiceType {
    /**
     * The constant names appear as is in service identifiers, so renaming one changes those
     * identifiers.
     */
    IDENTITY, MIDDLEWARE, ENGAGEMENT
}
