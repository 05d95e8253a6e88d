/*
 * Checks that SessionHandlerImpl stores and reads attributes through the HttpSession it wraps. The
 * session is a JDK dynamic proxy backed by a plain map that answers only setAttribute and
 * getAttribute. Any other session method the handler called would fail the test with
 * UnsupportedOperationException.
 */
package com.solvavo.middleware.api.processor.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solvavo.middleware.api.processor.SessionHandler;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

class SessionHandlerImplTest {

    @Test
    void storesAndReadsSessionAttributes() {
        Map<String, Object> attributes = new HashMap<>();
        HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpSession.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "setAttribute":
                            // The map's previous value is returned, but setAttribute is void, so
                            // the proxy's return value is discarded.
                            return attributes.put((String) args[0], args[1]);
                        case "getAttribute":
                            return attributes.get(args[0]);
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
        SessionHandler handler = new SessionHandlerImpl(session);

        handler.setAttribute("customerId", 7);

        // Reading the backing map directly shows that the value reached the session itself, not
        // just some state inside the handler.
        assertEquals(7, attributes.get("customerId"));
        assertEquals(7, handler.getAttribute("customerId"));
        // A key that was never set reads as null, passed through unchanged from the map.
        assertNull(handler.getAttribute("absent"));
    }
}
