/*
 * Log severities, declared from most severe, FATAL, down to TRACE.
 */
package com.fendenor.logger;

public enum Level {
    FATAL,
    ERROR,
    WARN,
    INFO,
    DEBUG,
    TRACE;
}
