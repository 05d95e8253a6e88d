package com.fendenor.tracer;

import io.opentelemetry.context.propagation.TextMapSetter;

import java.net.HttpURLConnection;

import javax.jms.BytesMessage;
import javax.jms.MapMessage;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

/**
 * A started span: tags and events, its ids, and the setPropagation* methods that put its context
 * into a carrier for the other side's TemnTracer.getPropagation* call.
 */
public interface TemnSpan {

    TemnSpan addEvent(String event);

    TemnSpan tag(String key, String value);

    /**
     * The value is the text with each "{}" replaced by the next parameter.
     */
    TemnSpan tag(String key, String text, Object... params);

    TemnSpan tag(String key, boolean value);

    TemnSpan tag(String key, double value);

    TemnSpan tag(String key, long value);

    void stopSpan();

    String getTracerID();

    String getSpanID();

    /**
     * @return the W3C traceparent of this span, "00-traceId-spanId-flags".
     */
    String getContextID();

    void setPropagationJMS(BytesMessage msg);

    void setPropagationJMS(MapMessage msg);

    void setPropagationJMS(ObjectMessage msg);

    void setPropagationJMS(StreamMessage msg);

    void setPropagationJMS(TextMessage msg);

    void setPropagationHTTP(HttpURLConnection con);

    void setPropagationThread();

    /**
     * @return the traceparent to hand to TemnTracer.getPropagationContext.
     */
    String setPropagationString();

    <C> void setPropagationCustom(C carrier, TextMapSetter<C> setter);

    void makeCurrent();

    void setBaggage(String key, String text);
}
