package com.wellato.api.auth.exceptions;

/**
 * A token whose expiry time has passed.
 */
public class ExpiredTokenException extends StackTraceLessException {

    private static final long serialVersionUID = 1L;

    /**
     * Takes a message only; there is no constructor with a cause.
     */
    public ExpiredTokenException(final String message) {
        super(message);
    }
}
