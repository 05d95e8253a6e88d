package com.fendenor.tracer.opentelemetry.helpers;

import io.opentelemetry.context.propagation.TextMapGetter;
import io.opentelemetry.context.propagation.TextMapSetter;

import javax.jms.Message;

/**
 * Carries the trace context in the string properties of a JMS StreamMessage.
 */
public class JmsStreamMessageMap {

    public static final TextMapGetter<Message> getter = JmsTextMessageMap.getter;

    public static final TextMapSetter<Message> setter = JmsTextMessageMap.setter;

    private JmsStreamMessageMap() {
    }
}
