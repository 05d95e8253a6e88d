/*
 * Exception for rejected input that carries a numeric code, which is -1 when none is given.
 */
package com.wellato.api.auth.manage.exceptions;

import com.wellato.mobilefabric.fendenor.Logger;

/**
 * Exception class to throw for invalid input
 * 
 */
public class InvalidInputException extends IdentityServiceException implements IAuthException {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(InvalidInputException.class);
    private final int code;

    public InvalidInputException(String message, int code) {
        this(message, null, code);
    }

    public InvalidInputException(String message) {
        this(message, null, -1);
    }

    /**
     * Every construction writes the message to the error log, even if the exception is never
     * thrown or is caught later.
     */
    public InvalidInputException(String message, Throwable cause, int code) {
        super(message, cause);
        this.code = code;
        LOGGER.E().errorLog(Logger.T, message);
    }

    @Override
    public int getCode() {
        return this.code;
    }
}
