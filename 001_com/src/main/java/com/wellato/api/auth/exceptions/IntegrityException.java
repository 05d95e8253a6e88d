package com.wellato.api.auth.exceptions;

/**
 * A payload integrity hash that cannot be computed or checked.
 */
public class IntegrityException extends StackTraceLessException {

    private static final long serialVersionUID = 1L;

    /**
     * Takes a message only; there is no constructor with a cause.
     */
    public IntegrityException(final String message) {
        super(message);
    }
}
