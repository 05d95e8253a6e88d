package com.fendenor.tracer.opentelemetry.helpers;

import io.opentelemetry.context.propagation.TextMapGetter;
import io.opentelemetry.context.propagation.TextMapSetter;

import java.util.Collections;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Carries the trace context in the string properties of a JMS message; the other JMS message
 * kinds use the same getter and setter.
 */
public class JmsTextMessageMap {

    /**
     * Properties that can't be read count as absent.
     */
    public static final TextMapGetter<Message> getter = new TextMapGetter<Message>() {
        @Override
        public Iterable<String> keys(Message msg) {
            try {
                return Collections.list(msg.getPropertyNames()).stream().map(String::valueOf).toList();
            } catch (JMSException e) {
                return List.of();
            }
        }

        @Override
        public String get(Message msg, String key) {
            try {
                return msg.getStringProperty(key);
            } catch (JMSException e) {
                return null;
            }
        }
    };

    /**
     * Throws IllegalStateException when the message properties are read-only.
     */
    public static final TextMapSetter<Message> setter = (msg, key, value) -> {
        try {
            msg.setStringProperty(key, value);
        } catch (JMSException e) {
            throw new IllegalStateException(e);
        }
    };

    private JmsTextMessageMap() {
    }
}
