package com.fendenor.logger.logging.facade;

import java.util.Map;

/**
 * Per-thread diagnostic context of an engine.
 */
public abstract class AbstractMDC {

    public abstract void put(String key, String val);

    public abstract void putAll(Map<String, String> val);

    public abstract void remove(String key);

    public abstract String get(String key);

    public abstract Map<String, String> getContext();

    public abstract void clear();
}
