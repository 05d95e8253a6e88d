package com.solvavo.middleware.exceptions;

/**
 * Thrown when a custom metrics value cannot be set; carries the {@link Opstatus} of the failure.
 */
public class MetricsException extends Exception {

    private static final long serialVersionUID = 1L;
    private final Opstatus opstatus;

    public MetricsException(Opstatus opstatus, Object... args) {
        // No cause; args fill the %s placeholders of the status message.
        this(null, opstatus, args);
    }

    public MetricsException(Throwable cause, Opstatus opstatus, Object... args) {
        // The message comes from opstatus, so a null opstatus throws NullPointerException.
        super(opstatus.getMessage(args), cause);
        this.opstatus = opstatus;
    }

    public Opstatus getOpstatus() {
        return opstatus;
    }
}
