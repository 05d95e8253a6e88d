/*
 * Checks that a trace started by one tracer continues in another across every carrier tried: an
 * HTTP connection, five ActiveMQ message classes, thread state, a context string and a Properties
 * object, each read back on a fresh thread that must report the sender's trace ID. Further tests
 * check that the span after a stopped propagated or received span starts a new trace, that
 * stopCurrentSpan acts on the calling thread's span, and that a tracer whose port property is
 * unusable still accepts span calls.
 */
package com.fendenor.tracer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import io.undertow.Undertow;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.activemq.command.ActiveMQBytesMessage;
import org.apache.activemq.command.ActiveMQMapMessage;
import org.apache.activemq.command.ActiveMQObjectMessage;
import org.apache.activemq.command.ActiveMQStreamMessage;
import org.apache.activemq.command.ActiveMQTextMessage;
import org.jboss.ws.undertow_httpspi.UndertowHttpExchange;
import org.junit.jupiter.api.Test;

class TracerPropagationTest {

    @Test
    void eachCarrierContinuesTheSendersTraceOnAnotherThread() throws Exception {
        System.setProperty("temn.tracer.host", "127.0.0.1");
        TemnTracer sender = TemnTracerRegistry.getTracer("QF", "Sender");
        TemnTracer receiver = TemnTracerRegistry.getTracer("QF", "Receiver");
        TemnSpan sent = sender.startSpan("send");
        String traceId = sent.getTracerID();
        // Baseline: without a carrier, a span opened on a new thread gets another trace ID, so the
        // matching IDs below come from the carriers alone.
        assertNotEquals(traceId, traceOnNewThread(() -> receiver.startSpan("unrelated")));

        CompletableFuture<String> httpTrace = new CompletableFuture<>();
        // The handler extracts the context from the incoming exchange through the receiver tracer
        // and completes the future with its trace ID, which the test thread then awaits.
        Undertow server = Undertow.builder().addHttpListener(0, "127.0.0.1").setHandler(exchange -> httpTrace
                .complete(traceOf(receiver.getPropagationHTTP("http", new UndertowHttpExchange(exchange))))).build();
        server.start();
        try {
            int port = ((InetSocketAddress) server.getListenerInfo().get(0).getAddress()).getPort();
            HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
            // Headers must be added before getResponseCode, which sends the request.
            sent.setPropagationHTTP(con);
            assertEquals(200, con.getResponseCode());
            assertEquals(traceId, httpTrace.get(10, TimeUnit.SECONDS));
        } finally {
            server.stop();
        }

        ActiveMQTextMessage text = new ActiveMQTextMessage();
        // The same inject-and-extract round trip is repeated for each of the five ActiveMQ message
        // classes.
        sent.setPropagationJMS(text);
        assertEquals(traceId, traceOnNewThread(() -> receiver.getPropagationJMS("text", text)));
        ActiveMQBytesMessage bytes = new ActiveMQBytesMessage();
        sent.setPropagationJMS(bytes);
        assertEquals(traceId, traceOnNewThread(() -> receiver.getPropagationJMS("bytes", bytes)));
        ActiveMQMapMessage map = new ActiveMQMapMessage();
        sent.setPropagationJMS(map);
        assertEquals(traceId, traceOnNewThread(() -> receiver.getPropagationJMS("map", map)));
        ActiveMQObjectMessage object = new ActiveMQObjectMessage();
        sent.setPropagationJMS(object);
        assertEquals(traceId, traceOnNewThread(() -> receiver.getPropagationJMS("object", object)));
        ActiveMQStreamMessage stream = new ActiveMQStreamMessage();
        sent.setPropagationJMS(stream);
        assertEquals(traceId, traceOnNewThread(() -> receiver.getPropagationJMS("stream", stream)));

        sent.setPropagationThread();
        // No carrier is passed here, so the assertion requires setPropagationThread to leave the
        // context where a reader on another thread can find it.
        assertEquals(traceId, traceOnNewThread(() -> receiver.getPropagationThread("thread")));

        String traceparent = sent.setPropagationString();
        assertEquals(sent.getContextID(), traceparent);
        assertEquals(traceId, traceOnNewThread(() -> receiver.getPropagationContext("string", traceparent)));

        Properties custom = new Properties();
        // Properties::setProperty is the setter that writes each context entry; the anonymous
        // MapGetter reads them back through stringPropertyNames and getProperty.
        sent.setPropagationCustom(custom, Properties::setProperty);
        assertEquals(traceId, traceOnNewThread(() -> receiver.getPropagationCustom("custom", custom,
                new MapGetter<Properties>() {
                    @Override
                    public Iterable<String> keys(Properties carrier) {
                        return carrier.stringPropertyNames();
                    }

                    @Override
                    public String get(Properties carrier, String key) {
                        return carrier.getProperty(key);
                    }
                })));
        sent.stopSpan();
    }

    @Test
    void spanAfterAPropagatedOrReceivedSpanIsStoppedIsANewRoot() {
        TemnTracer tracer = TemnTracerRegistry.getTracer("QF", "Sequence");
        TemnSpan sent = tracer.startSpan("send");
        sent.setPropagationString();
        // Once a span that wrote its context is stopped, the next span on this thread must begin a
        // different trace rather than become its child.
        sent.stopSpan();
        TemnSpan next = tracer.startSpan("next");
        next.stopSpan();
        assertNotEquals(sent.getTracerID(), next.getTracerID());

        // Receiving from the stopped span's context ID rejoins its trace, yet the span started
        // after that again opens a new one.
        TemnSpan received = tracer.getPropagationContext("receive", sent.getContextID());
        received.stopSpan();
        assertEquals(sent.getTracerID(), received.getTracerID());
        TemnSpan after = tracer.startSpan("after");
        after.stopSpan();
        assertNotEquals(sent.getTracerID(), after.getTracerID());
    }

    @Test
    void stopCurrentSpanEndsTheSpanOfItsOwnThread() throws Exception {
        TemnTracer tracer = TemnTracerRegistry.getTracer("QF", "Shared");
        TemnSpan first = tracer.startSpan("first");
        FutureTask<TemnSpan> other = new FutureTask<>(() -> tracer.startSpan("other"));
        new Thread(other).start();
        other.get(10, TimeUnit.SECONDS);
        // Must end "first", the span of this thread, and not the one the other thread started;
        // otherwise "next" would join first's trace.
        tracer.stopCurrentSpan();
        TemnSpan next = tracer.startSpan("next");
        next.stopSpan();
        assertNotEquals(first.getTracerID(), next.getTracerID());
    }

    @Test
    void spanOfATracerWhoseProviderFailedToBuildDoesNothing() {
        // The test passes if startSpan, tag and stopSpan throw nothing; clearing the property in
        // finally keeps it from reaching tracers made later.
        System.setProperty("temn.tracer.port", "not-a-port");
        try {
            TemnSpan span = TemnTracerRegistry.getTracer("QF", "BadPort").startSpan("span");
            span.tag("key", "value").stopSpan();
        } finally {
            System.clearProperty("temn.tracer.port");
        }
    }

    /** A new thread starts from the root context, so only the carrier can link it to the sender. */
    private static String traceOnNewThread(Supplier<TemnSpan> receive) throws Exception {
        // The span is created and stopped on the worker thread; the 10-second limit fails the test
        // instead of letting it hang.
        FutureTask<String> task = new FutureTask<>(() -> traceOf(receive.get()));
        new Thread(task).start();
        return task.get(10, TimeUnit.SECONDS);
    }

    private static String traceOf(TemnSpan span) {
        span.stopSpan();
        return span.getTracerID();
    }
}
