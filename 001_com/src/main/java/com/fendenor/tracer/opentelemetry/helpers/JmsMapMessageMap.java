package com.fendenor.tracer.opentelemetry.helpers;

import io.opentelemetry.context.propagation.TextMapGetter;
import io.opentelemetry.context.propagation.TextMapSetter;

import java.util.Collections;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/**
 * Carries the trace context in the string properties of a JMS MapMessage.
 */
public class JmsMapMessageMap {

    /**
     * Properties that can't be read count as absent.
     */
    public static final TextMapGetter<MapMessage> getter = new TextMapGetter<MapMessage>() {
        @Override
        public Iterable<String> keys(MapMessage msg) {
            try {
                return Collections.list(msg.getPropertyNames()).stream().map(String::valueOf).toList();
            } catch (JMSException e) {
                return List.of();
            }
        }

        @Override
        public String get(MapMessage msg, String key) {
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
    public static final TextMapSetter<MapMessage> setter = (msg, key, value) -> {
        try {
            msg.setStringProperty(key, value);
        } catch (JMSException e) {
            throw new IllegalStateException(e);
        }
    };

    private JmsMapMessageMap() {
    }
}
