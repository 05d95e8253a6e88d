package com.wellato.api.auth.manage.exceptions;

/**
 * An operation that is not allowed on the object it is called on.
 */
public class IllegalOperationException extends IdentityServiceException {

    private static final long serialVersionUID = 1L;

    public IllegalOperationException(String message) {
        // No underlying cause; the message alone describes the refusal.
        super(message, null);
    }
}
