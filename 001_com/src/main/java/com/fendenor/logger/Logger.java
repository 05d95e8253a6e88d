/*
 * Static entry point that hands out one factory per dimension, held in a shared concurrent map
 * keyed by Dimension. Each for-method builds its factory on the first call and returns the stored
 * one after that, casting it back from the raw map type. reset empties the map, so the next call
 * builds a new factory, and any loggers cached by the old one can no longer be reached through
 * this class.
 */
package com.fendenor.logger;

import com.fendenor.logger.alert.AlertLoggerFactory;
import com.fendenor.logger.audit.AuditLoggerFactory;
import com.fendenor.logger.diagnostics.DiagnosticsLoggerFactory;
import com.fendenor.logger.event.EventLoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class Logger {
    private static ConcurrentMap<Dimension, DimensionalLoggerFactory> LoggerFactories = new ConcurrentHashMap<Dimension, DimensionalLoggerFactory>();

    private Logger() {
    }

    public static AlertLoggerFactory forAlert() {
        // Created and stored in one atomic step, so every caller gets the same factory, also while
        // reset runs.
        return (AlertLoggerFactory) LoggerFactories.computeIfAbsent(Dimension.ALERT, dimension -> new AlertLoggerFactory());
    }

    public static AuditLoggerFactory forAudit() {
        return (AuditLoggerFactory) LoggerFactories.computeIfAbsent(Dimension.AUDIT, dimension -> new AuditLoggerFactory());
    }

    public static DiagnosticsLoggerFactory forDiagnostic() {
        return (DiagnosticsLoggerFactory) LoggerFactories.computeIfAbsent(Dimension.DIAGNOSTIC, dimension -> new DiagnosticsLoggerFactory());
    }

    public static EventLoggerFactory forEvent() {
        return (EventLoggerFactory) LoggerFactories.computeIfAbsent(Dimension.EVENT, dimension -> new EventLoggerFactory());
    }

    public static void reset(){
        LoggerFactories.clear();
    }
    
}
