package com.fendenor.logger.logging.facade;

import com.fendenor.logger.Level;

/**
 * Engine-neutral logger that the dimension loggers write through; an engine such as Log4j2
 * supplies the implementation.
 */
public interface Logger {

    String getName();

    boolean isEnabled(Level level, Marker marker);

    void log(Level level, Marker marker, Object msg, Object[] arguments);

    void log(Level level, Marker marker, Object msg, Throwable t);

    boolean isPkgLogLevelSupported();

    boolean isLoggingAllowed(String callingPkgName, Level expectedLevel, String moduleName);

    default void trace(Object msg) {
        log(Level.TRACE, null, msg, (Object[]) null);
    }

    default void trace(Object msg, Throwable t) {
        log(Level.TRACE, null, msg, t);
    }

    default void debug(Object msg) {
        log(Level.DEBUG, null, msg, (Object[]) null);
    }

    default void debug(Object msg, Throwable t) {
        log(Level.DEBUG, null, msg, t);
    }

    default void info(Object msg) {
        log(Level.INFO, null, msg, (Object[]) null);
    }

    default void info(Object msg, Throwable t) {
        log(Level.INFO, null, msg, t);
    }

    default void warn(Object msg) {
        log(Level.WARN, null, msg, (Object[]) null);
    }

    default void warn(Object msg, Throwable t) {
        log(Level.WARN, null, msg, t);
    }

    default void error(Object msg) {
        log(Level.ERROR, null, msg, (Object[]) null);
    }

    default void error(Object msg, Throwable t) {
        log(Level.ERROR, null, msg, t);
    }

    default void fatal(Object msg) {
        log(Level.FATAL, null, msg, (Object[]) null);
    }

    default void fatal(Object msg, Throwable t) {
        log(Level.FATAL, null, msg, t);
    }
}
