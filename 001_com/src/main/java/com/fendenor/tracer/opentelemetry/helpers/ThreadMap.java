package com.fendenor.tracer.opentelemetry.helpers;

import io.opentelemetry.context.propagation.TextMapGetter;
import io.opentelemetry.context.propagation.TextMapSetter;

import java.util.Map;

/**
 * Carries the trace context from one thread to another in the map the registry shares.
 */
public class ThreadMap {

    public static final TextMapGetter<Map<String, String>> getter = StringMap.getter;

    public static final TextMapSetter<Map<String, String>> setter = StringMap.setter;

    private ThreadMap() {
    }
}
