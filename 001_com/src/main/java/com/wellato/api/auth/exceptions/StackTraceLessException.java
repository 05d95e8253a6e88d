/*
 * Base exception whose stack trace is captured only when this class's logger has debug enabled,
 * and otherwise replaced by an empty array. Every constructor funnels into the four-argument one,
 * which keeps suppression and a writable stack trace on.
 */
package com.wellato.api.auth.exceptions;

import com.wellato.mobilefabric.fendenor.Logger;

public abstract class StackTraceLessException extends Exception {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(StackTraceLessException.class);

    protected StackTraceLessException() {
        this((String) null);
    }

    protected StackTraceLessException(final String message) {
        this(message, null);
    }

    protected StackTraceLessException(final Throwable cause) {
        // With no explicit message, the cause's toString becomes the message, or null when there
        // is no cause.
        this(cause == null ? null : cause.toString(), cause);
    }

    protected StackTraceLessException(final String message, final Throwable cause) {
        super(message, cause, true, true);
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        if(LOGGER.D().isDebugEnabled()) {
            super.fillInStackTrace();
        }else{
            setStackTrace(new StackTraceElement[0]);
        }
        return this;
    }
}
