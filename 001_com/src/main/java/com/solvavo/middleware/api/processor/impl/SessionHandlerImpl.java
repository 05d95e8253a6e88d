/*
 * Wraps a servlet HttpSession behind the SessionHandler interface and passes attribute writes and
 * reads straight to it, so stored values last for the HTTP session rather than a single request.
 */
package com.solvavo.middleware.api.processor.impl;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.api.processor.SessionHandler;

import javax.servlet.http.HttpSession;

/**
 * Default implementation of {@link SessionHandler}
 */
public class SessionHandlerImpl implements SessionHandler {

    private static final Logger LOGGER = Logger.getLogger(SessionHandlerImpl.class);

    private final HttpSession session;

    public SessionHandlerImpl(final HttpSession session) {
        this.session = session;
    }

    /**
     * @see com.solvavo.middleware.api.processor.SessionHandler#setAttribute(java.lang.String, java.lang.Object)
     */
    @Override
    public void setAttribute(final String name, final Object value) {

        LOGGER.D().debugLog(Logger.T, "Adding the key [{}] with value [{}] to session.", name, value);

        // Under the servlet API, setting a null value has the same effect as removeAttribute.
        session.setAttribute(name, value);
    }

    /**
     * @see com.solvavo.middleware.api.processor.SessionHandler#getAttribute(java.lang.String)
     */
    @Override
    public Object getAttribute(String name) {
        return session.getAttribute(name);
    }
}
