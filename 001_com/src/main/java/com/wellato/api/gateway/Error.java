/*
 * Error value object: the static factory fills it from a result code, an optional tenant context
 * and an inner exception, then logs it as JSON before returning it. The mf code is either set
 * directly or built on first read from the domain and the numeric code, and is then kept in the
 * field. The asString helper does the JSON conversion and gives null when it fails.
 */
package com.wellato.api.gateway;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellato.api.auth.common.ResultCode;
import com.wellato.api.common.CustomLogger;
import com.wellato.api.common.ErrorDomain;
import com.wellato.api.common.TenantContext;
import com.wellato.mobilefabric.fendenor.Logger;

import java.io.Serializable;

public class Error implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = Logger.getLogger( Error.class );

    private String requestId;

    /**
     * Defaults to GWY, so an error with no domain set still gets a prefix when getMfCode builds
     * its code.
     */
    private ErrorDomain domain = ErrorDomain.GWY;

    /**
     * Null until set or until getMfCode first builds it; a null passed to create leaves it to be
     * built.
     */
    private String mfCode;

    private int code;

    private int httpStatus;

    private String message;

    private Exception innerException;

    /**
     * errorCode must not be null because getCode is called on it. A null tenantContext is allowed
     * and leaves requestId null.
     */
    public static Error create( String message, ResultCode errorCode, String mfCode, int externalHttpStatus,
            Exception innerException, TenantContext tenantContext ) {

        Error error = new Error();
        error.setMessage( message );
        error.setCode( errorCode.getCode() );
        error.setMfCode( mfCode );
        error.setHttpStatus( externalHttpStatus );
        error.setInnerException( innerException );
        if ( tenantContext != null ) {
            error.setRequestId( tenantContext.getGlobalRequestId() );
        }
        // Every created error is logged with its inner exception. The message text may hold null
        // if serialization failed.
        LOGGER.E().errorLog( Logger.T, CustomLogger.logMsg( tenantContext, asString( error ) ), innerException );

        return error;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus( int httpStatus ) {
        this.httpStatus = httpStatus;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId( String requestId ) {
        this.requestId = requestId;
    }

    public int getCode() {
        return code;
    }

    public void setCode( int code ) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage( String message ) {
        this.message = message;
    }

    public Exception getInnerException() {
        return innerException;
    }

    public void setInnerException( Exception innerException ) {
        this.innerException = innerException;
    }

    public ErrorDomain getDomain() {
        return domain;
    }

    public void setDomain( ErrorDomain domain ) {
        this.domain = domain;
    }

    public String getMfCode() {
        if ( mfCode != null ) {
            return mfCode;
        }
        // For example, if domain's toString gives GWY and code is 1001, this yields GWY1001. The
        // result is stored in the field, so later changes to domain or code no longer affect it.
        mfCode = domain.toString() + code;
        return mfCode;
    }

    public void setMfCode( String mfCode ) {
        this.mfCode = mfCode;
    }

    private static String asString( Object obj ) {
        // A new mapper is built on each call. Any serialization failure is logged and not
        // rethrown, so callers must accept a null result.
        ObjectMapper mapper = new ObjectMapper();
        String objString = null;
        try {
            objString = mapper.writeValueAsString( obj );
        } catch ( Exception e ) {
            LOGGER.E().errorLog( Logger.T, "Exception while converting object to string", e );
        }
        return objString;

    }
}
