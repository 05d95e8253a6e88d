package com.wellato.api.gateway;

/**
 * Thrown by the gateway; carries the {@link Error} that tells the result code, message and request.
 */
public class GatewayException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Error error;

    public GatewayException(Error error) {
        // The error's message and inner exception become this exception's message and cause, so a
        // null error fails here.
        super(error.getMessage(), error.getInnerException());
        this.error = error;
    }

    public Error getError() {
        return error;
    }
}
