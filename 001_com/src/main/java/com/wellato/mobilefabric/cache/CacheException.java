/*
 * Unchecked exception for cache failures that carries a message, an optional root cause and an
 * optional error code, passing each straight to MobileFabricRuntimeException.
 */
package com.wellato.mobilefabric.cache;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;

public class CacheException extends MobileFabricRuntimeException {

    private static final long serialVersionUID = 1L;

    public CacheException(String msg, Throwable rootException) {
        super(msg, rootException);
    }

    public CacheException(String msg) {
        super(msg);
    }

    public CacheException(String msg, String errorCode, Throwable rootException) {
        super(msg, errorCode, rootException);
    }
}
