/*
 * Wraps a Log4j 2 logger behind the facade Logger, translating facade levels to Log4j levels and
 * facade markers to the Log4j markers they wrap. Map messages become Log4j MapMessages so their
 * keys stay separate structured fields; other messages go to Log4j as plain objects. Callers must
 * format any arguments first, because a non-null argument array raises an error.
 */
package com.fendenor.logger.logging.wrapper.log4j2;

import com.fendenor.logger.Level;
import com.fendenor.logger.logging.facade.Logger;
import com.fendenor.logger.logging.facade.Marker;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.message.MapMessage;

public class LoggerLog4j2 implements Logger {

    final org.apache.logging.log4j.Logger delegate;

    public LoggerLog4j2(org.apache.logging.log4j.Logger delegate) {
        this.delegate = delegate;
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public boolean isEnabled(Level level, Marker marker) {
        if (marker != null) {
            return delegate.isEnabled(translateToLog4JLevel(level), getLog4jMarker(marker));
        } else {
            return delegate.isEnabled(translateToLog4JLevel(level));
        }

    }

    @Override
    public void log(Level level, Marker marker, Object msg, Object arguments[]) {
        if (marker != null) {
            if (arguments != null)
                throw new java.lang.IllegalAccessError("We should not arrive here! Arguments must be handled before.");

            // With a marker, a Map message is converted to a MapMessage; without one, the branch
            // below passes it as a plain object.
            if (msg instanceof Map)
                delegate.log(translateToLog4JLevel(level), getLog4jMarker(marker), getMapMessage((Map<String, Object>) msg));
            else
                delegate.log(translateToLog4JLevel(level), getLog4jMarker(marker), msg);
        } else {
            if (arguments != null)
                throw new java.lang.IllegalAccessError("We should not arrive here! Arguments must be handled before.");
            delegate.log(translateToLog4JLevel(level), msg);
        }
    }

    @Override
    public void log(Level level, Marker marker, Object msg, Throwable t) {
        // In this throwable variant the Map conversion applies only when there is no marker.
        if (marker != null) {
            delegate.log(translateToLog4JLevel(level), getLog4jMarker(marker), msg, t);
        } else {
            if (msg instanceof Map)
                delegate.log(translateToLog4JLevel(level), getMapMessage((Map<String, Object>) msg), t);
            else
                delegate.log(translateToLog4JLevel(level), msg, t);
        }
    }

    /**
     * Casts the wrapped object, so the marker must wrap a Log4j marker, as MarkerLog4j2 does; any
     * other delegate type throws ClassCastException.
     */
    protected org.apache.logging.log4j.Marker getLog4jMarker(com.fendenor.logger.logging.facade.Marker marker) {
        return (org.apache.logging.log4j.Marker) marker.getDelegate();
    }

    /**
     * Copies each entry into a new MapMessage, e.g. {user=42} becomes a MapMessage with the field
     * user set to 42.
     */
    protected MapMessage getMapMessage(Map<String, Object> msg) {
        MapMessage<?, ?> map = new MapMessage<>();
        for (Map.Entry<String, Object> entry : msg.entrySet()) {
            map.with(entry.getKey(), entry.getValue());
        }
        return map;
    }

    @Override
    public boolean isPkgLogLevelSupported() {
        return true;
    }

    @Override
    public boolean isLoggingAllowed(String callingPkgName, Level expectedLevel, String moduleName) {
        // Allowed when Log4j enables the level for either the calling package's logger or the
        // module's logger; both are looked up through LogManager, not through this logger's
        // context.
        return (LogManager.getLogger(callingPkgName).isEnabled(translateToLog4JLevel(expectedLevel)) ||
                LogManager.getLogger(moduleName).isEnabled(translateToLog4JLevel(expectedLevel)));
    }

    protected org.apache.logging.log4j.Level translateToLog4JLevel(Level level) {
        switch (level) {
            case TRACE:
                return org.apache.logging.log4j.Level.TRACE;
            case DEBUG:
                return org.apache.logging.log4j.Level.DEBUG;
            case INFO:
                return org.apache.logging.log4j.Level.INFO;
            case WARN:
                return org.apache.logging.log4j.Level.WARN;
            case ERROR:
                return org.apache.logging.log4j.Level.ERROR;
            case FATAL:
                return org.apache.logging.log4j.Level.FATAL;
            // Any facade level without its own case here is logged at ERROR.
            default:
                return org.apache.logging.log4j.Level.ERROR;
        }

    }
}
