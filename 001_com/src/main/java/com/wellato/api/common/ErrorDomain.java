package com.wellato.api.common;

/**
 * Part of the platform an error comes from; it prefixes the error's mfCode, e.g. "GWY-35".
 */
public enum ErrorDomain {
    /** The gateway. */
    GWY
}
