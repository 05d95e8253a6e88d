package com.fendenor.logger.logging.facade;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Puts entries into the engine's MDC and removes exactly those entries again on close.
 */
public class MDCCloseable implements AutoCloseable {

    private final Set<String> keys = new HashSet<>();

    public void putAll(Map<String, String> entries) {
        LoggerFactory.getMDC().putAll(entries);
        keys.addAll(entries.keySet());
    }

    @Override
    public void close() {
        AbstractMDC mdc = LoggerFactory.getMDC();
        for (String key : keys) {
            mdc.remove(key);
        }
        keys.clear();
    }
}
