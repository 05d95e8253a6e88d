package com.fendenor.tracer;

import javax.jms.BytesMessage;
import javax.jms.MapMessage;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.xml.ws.spi.http.HttpExchange;

/**
 * Starts spans: in the current context, or continuing the context that the other side put into a
 * carrier with the matching TemnSpan.setPropagation* method.
 */
public interface TemnTracer {

    String getTracerName();

    /**
     * Starts a span under the current one, if any.
     */
    TemnSpan startSpan(String spanName);

    TemnSpan getPropagationJMS(String spanName, BytesMessage msg);

    TemnSpan getPropagationJMS(String spanName, MapMessage msg);

    TemnSpan getPropagationJMS(String spanName, ObjectMessage msg);

    TemnSpan getPropagationJMS(String spanName, StreamMessage msg);

    TemnSpan getPropagationJMS(String spanName, TextMessage msg);

    TemnSpan getPropagationHTTP(String spanName, HttpExchange exc);

    /**
     * Continues the context left by TemnSpan.setPropagationThread.
     */
    TemnSpan getPropagationThread(String spanName);

    <C> TemnSpan getPropagationCustom(String spanName, C carrier, MapGetter<C> getter);

    /**
     * Continues the context of a traceparent string, as TemnSpan.getContextID or
     * TemnSpan.setPropagationString give it.
     */
    TemnSpan getPropagationContext(String spanName, String contextId);

    /**
     * Ends the newest span started by this tracer on the calling thread.
     */
    void stopCurrentSpan();
}
