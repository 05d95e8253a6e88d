/*
 * Implements the facade MDC on Log4j's ThreadContext. Every key set here belongs to the calling
 * thread and appears in that thread's later log events, and clear empties only that thread's map.
 */
package com.fendenor.logger.logging.wrapper.log4j2;

import com.fendenor.logger.logging.facade.AbstractMDC;

import java.util.Map;

import org.apache.logging.log4j.ThreadContext;

public class MDCLog4j2 extends AbstractMDC {

    @Override
    public void put(String key, String val) {
        ThreadContext.put(key, val);
    }

    @Override
    public void putAll(Map<String,String> val) {
        ThreadContext.putAll(val);
    }

    @Override
    public void remove(String key) {
        ThreadContext.remove(key);
    }

    @Override
    public String get(String key) {
        return ThreadContext.get(key);
    }

    @Override
    public Map<String,String> getContext() {
        return ThreadContext.getContext();
    }

    @Override
    public void clear() {
        ThreadContext.clearMap();
    }
}
