package com.wellato.api.auth.manage.exceptions;

/**
 * Base of the failures of identity operations.
 */
public class IdentityServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Subclasses pass a null cause when there is none.
     */
    public IdentityServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
