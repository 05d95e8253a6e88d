/*
 * Runtime exception that carries an application error code and an HTTP status code along with the
 * message and cause. Every constructor delegates to the four-argument one, which fills in "0" for
 * a missing code and -1 for a missing status.
 */
package com.wellato.mobilefabric.exceptions;

import com.wellato.mobilefabric.fendenor.Logger;

public class MobileFabricRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(MobileFabricRuntimeException.class);
    private final String errorCode;
    private final int httpStatusCode;

    /**
     * Logging happens here in the constructor, so each instance is written to the error log when
     * it is created, even if it is later caught and ignored.
     */
    public MobileFabricRuntimeException(String message, String errorCode, int httpStatusCode, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.httpStatusCode = httpStatusCode;
        LOGGER.D().debugLog(Logger.T, "MobileFabric exception created.");
        LOGGER.E().errorLog(Logger.T, "{} [Error Code: {} HTTP Status Code: {}] ", message, errorCode, httpStatusCode, cause);
    }

    public MobileFabricRuntimeException(String message) {
        this(message, "0", -1, null);
    }

    public MobileFabricRuntimeException(String message, String errorCode, Throwable cause) {
        this(message, errorCode, -1, cause);
    }

    public MobileFabricRuntimeException(String message, Throwable cause) {
        this(message, "0", -1, cause);
    }

    public MobileFabricRuntimeException(String message, String errorCode) {
        this(message, errorCode, -1, null);
    }

    public MobileFabricRuntimeException(String message, String errorCode, int httpStatusCode) {
        this(message, errorCode, httpStatusCode, null);
    }

    public String getErrorCode()
    {
        return errorCode;
    }

    public int getHttpStatusCode()
    {
        return httpStatusCode;
    }
}
