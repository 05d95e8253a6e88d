package com.wellato.api.auth.exceptions;

/**
 * A token that cannot be parsed, has a bad signature or type, or cannot be verified.
 */
public class InvalidTokenException extends StackTraceLessException {

    private static final long serialVersionUID = 1L;

    /**
     * Every constructor passes straight to the superclass; pick one by whether a message or a
     * cause is at hand.
     */
    public InvalidTokenException() {
        super();
    }

    public InvalidTokenException(final String message) {
        super(message);
    }

    public InvalidTokenException(final Throwable cause) {
        super(cause);
    }

    public InvalidTokenException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
