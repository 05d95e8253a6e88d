package com.fendenor.logger.logging.facade;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts entries into the engine's MDC and, on close, puts back what those keys held before
 * (removing the keys that were absent).
 */
public class MDCCloseable implements AutoCloseable {

    private final Map<String, String> previous = new HashMap<>();

    public void putAll(Map<String, String> entries) {
        AbstractMDC mdc = LoggerFactory.getMDC();
        for (String key : entries.keySet()) {
            if (!previous.containsKey(key)) {
                previous.put(key, mdc.get(key));
            }
        }
        mdc.putAll(entries);
    }

    @Override
    public void close() {
        AbstractMDC mdc = LoggerFactory.getMDC();
        previous.forEach((key, value) -> {
            if (value == null) {
                mdc.remove(key);
            } else {
                mdc.put(key, value);
            }
        });
        previous.clear();
    }
}
