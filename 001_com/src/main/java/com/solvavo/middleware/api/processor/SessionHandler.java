package com.solvavo.middleware.api.processor;

/**
 * Host API: reads and writes the attributes of the caller's session.
 */
public interface SessionHandler {

    void setAttribute(String name, Object value);

    /**
     * The value last set under this name by setAttribute, for this caller's session.
     */
    Object getAttribute(String name);
}
