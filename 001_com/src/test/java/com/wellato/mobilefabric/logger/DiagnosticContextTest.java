/*
 * Uses a StringWriter appender whose pattern prints thread-context keys, plus a Proxy that
 * implements HttpServletRequest over two plain maps. DiagnosticContext fills the thread context
 * from the request and writes a generated request id back as an attribute.
 * AsyncLoggerContext.create takes context on the request thread; apply restores it on a worker
 * thread and clear removes it there. The second test drives the custom-field and stage bookkeeping
 * directly and reads the ThreadContext keys.
 */
package com.wellato.mobilefabric.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.mobilefabric.fendenor.Logger;

import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.jupiter.api.Test;

/**
 * The request context reaches a pattern on the request thread and, through
 * AsyncLoggerContext, on another thread; the trace id falls back to a generated id.
 */
class DiagnosticContextTest {

    /**
     * Lower-case hex in 8-4-4-4-12 groups, matched for the generated request id and for uuId.
     */
    private static final String UUID = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";

    @Test
    void requestContextShowsInPatternOnBothThreads() throws InterruptedException {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        StringWriter out = new StringWriter();
        // Six context keys separated by | and ended by a newline; a missing key prints empty,
        // which the worker line relies on.
        WriterAppender appender = WriterAppender.createAppender(PatternLayout.newBuilder().withPattern(
                "%X{X-Kony-RequestId}|%X{X-Kony-Device-SessionId}|%X{tenant}|%X{CustomFields}|%X{stage}|%X{uuId}%n")
                .build(), null, out, "capture", false, true);
        // Started before being attached, since a stopped appender takes no events.
        appender.start();
        context.getConfiguration().getRootLogger().addAppender(appender, null, null);
        // INFO lets both infoLog lines reach the appender.
        Configurator.setRootLevel(Level.INFO);
        Logger logger = Logger.getLogger(DiagnosticContextTest.class);

        Map<String, Object> attributes = new HashMap<>();
        // The request has no request-id header or attribute, so an id is expected to be generated
        // and stored as the requestID attribute; the device session header is copied to
        // deviceSessionID.
        DiagnosticContext.addFromRequest(request(attributes, Map.of("X-Kony-Device-SessionId", "device-7")));
        DiagnosticContext.addCustomFields("tenant", "t1");
        // Setting the stage twice keeps only the last value, so both the stage key and the
        // CustomFields entry show execute.
        DiagnosticContext.setStageName("preprocess");
        DiagnosticContext.setStageName("execute");
        logger.I().infoLog(Logger.T, "request thread");
        // Created on the request thread so it takes that thread's context before the worker
        // starts.
        AsyncLoggerContext carried = AsyncLoggerContext.create("tenant");
        Thread worker = new Thread(() -> {
            // apply runs before logging on the worker, and clear afterwards removes what apply set
            // on that thread.
            carried.apply();
            logger.I().infoLog(Logger.T, "worker thread");
            carried.clear();
        });
        worker.start();
        worker.join();

        // The proxy's setAttribute put the generated id into this map.
        String requestId = (String) attributes.get("requestID");
        assertTrue(requestId.matches(UUID), requestId);
        assertEquals("device-7", attributes.get("deviceSessionID"));
        List<String> lines = out.toString().lines().toList();
        assertEquals(2, lines.size(), out.toString());
        // On the request thread CustomFields lists key=value pairs in the order added, joined by
        // commas, and uuId equals the value still in this thread's context.
        assertEquals(requestId + "|device-7|t1|tenant=t1,stage=execute|execute|" + ThreadContext.get("uuId"),
                lines.get(0));
        // The worker line carries request id, session and tenant, but CustomFields and stage are
        // empty and its uuId is matched only by pattern.
        assertTrue(lines.get(1).matches(requestId + "\\|device-7\\|t1\\|\\|\\|" + UUID), lines.get(1));
        assertTrue(ThreadContext.get("uuId").matches(UUID), ThreadContext.get("uuId"));
    }

    @Test
    void attributeWinsOverHeaderAndStageRemovalKeepsOtherFields() {
        // Clears any context a previous test left on this thread.
        DiagnosticContext.remove();
        Map<String, Object> attributes = new HashMap<>(Map.of("requestID", "from-attribute"));
        // With both an attribute and a header present, the attribute value is expected to win.
        DiagnosticContext.setRequestId(request(attributes, Map.of("X-Kony-RequestId", "from-header")));
        assertEquals("from-attribute", DiagnosticContext.getRequestId());

        DiagnosticContext.addCustomFields("a", "1");
        DiagnosticContext.setStageName("x");
        DiagnosticContext.addCustomFields("b", "2");
        // Removing the stage drops only its entry from CustomFields; a=1 and b=2, added before and
        // after it, remain in order.
        DiagnosticContext.removeStageName();
        assertEquals("a=1,b=2", ThreadContext.get("CustomFields"));
        // A second set and remove cycle leaves CustomFields unchanged and the stage key absent.
        DiagnosticContext.setStageName("y");
        DiagnosticContext.removeStageName();
        assertEquals("a=1,b=2", ThreadContext.get("CustomFields"));
        assertEquals(null, ThreadContext.get("stage"));
    }

    /** A servlet request with the given attributes (kept up to date) and headers. */
    static HttpServletRequest request(Map<String, Object> attributes, Map<String, String> headers) {
        // Only getAttribute, setAttribute and getHeader are answered; any other call throws, so a
        // new request method used by the code under test fails at once.
        return (HttpServletRequest) Proxy.newProxyInstance(DiagnosticContextTest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getAttribute":
                            return attributes.get(args[0]);
                        case "setAttribute":
                            return attributes.put((String) args[0], args[1]);
                        case "getHeader":
                            return headers.get(args[0]);
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }
}
