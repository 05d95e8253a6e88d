/*
 * Wraps a serialized token string in a read-only token; parse failures surface as
 * InvalidTokenException from the constructor.
 */
package com.wellato.api.auth.jwt.common;

import com.wellato.api.auth.exceptions.InvalidTokenException;
import com.wellato.api.common.IToken;

/**
 * Turns serialized JWTs into read-only tokens.
 */
public final class TokenSerDe {

    private TokenSerDe() {
    }

    public static IToken deserializeToken(final String token) throws InvalidTokenException {
        return new ReadOnlyKonyToken(token);
    }
}
