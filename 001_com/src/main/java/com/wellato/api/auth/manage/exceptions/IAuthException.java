package com.wellato.api.auth.manage.exceptions;

/**
 * An identity failure that carries a numeric code.
 */
public interface IAuthException {

    /**
     * A numeric identity error code, carried alongside the exception's message.
     */
    int getCode();
}
