/*
 * Exposes a request's headers through the HeadersHandler interface by passing each call to the
 * Headers object given at construction, so every add or remove made here changes that same Headers
 * instance.
 */
package com.solvavo.middleware.api.processor.impl;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.api.processor.HeadersHandler;

import java.util.Set;

/**
 * Default implementation of {@link HeadersHandler}
 */
public class HeadersHandlerImpl implements HeadersHandler {

    private static final Logger LOGGER = Logger.getLogger(HeadersHandlerImpl.class);

    /**
     * The handler keeps no header data of its own, so reads show whatever is on this Headers
     * object at the time of the call, including changes made by other holders of it.
     */
    private final Headers requestHeaders;

    /**
     * Constructor to initialize the instance of {@link HeadersHandlerImpl}
     * 
     * @param requestHeaders
     *            request headers
     */
    public HeadersHandlerImpl(final Headers requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    /**
     * @see com.solvavo.middleware.api.processor.HeadersHandler#addHeader(java.lang.String, java.lang.String)
     */
    @Override
    public void addHeader(final String name, final String value) {

        // The value is logged exactly as given, at debug level, before it is added.
        LOGGER.D().debugLog(Logger.T, "Adding a custom header with name [{}] and value [{}]", name, value);

        requestHeaders.addHeader(name, value);
    }

    /**
     * @see com.solvavo.middleware.api.processor.HeadersHandler#getHeader(java.lang.String)
     */
    @Override
    public String getHeader(final String name) {

        return requestHeaders.getHeader(name);
    }

    /**
     * @see com.solvavo.middleware.api.processor.HeadersHandler#getHeaderNames()
     */
    @Override
    public Set<String> getHeaderNames() {
        return requestHeaders.getHeaderKeys();
    }

    /**
     * @see com.solvavo.middleware.api.processor.HeadersHandler#removeHeader(java.lang.String)
     */
    @Override
    public String removeHeader(final String name) {
        return requestHeaders.remove(name);
    }
}
