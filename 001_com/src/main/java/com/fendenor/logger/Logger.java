package com.fendenor.logger;

import com.fendenor.logger.alert.AlertLoggerFactory;
import com.fendenor.logger.audit.AuditLoggerFactory;
import com.fendenor.logger.diagnostics.DiagnosticsLoggerFactory;
import com.fendenor.logger.event.EventLoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Holds one factory per dimension, created lazily on first request and kept until reset.
 */
public class Logger {
    private static ConcurrentMap<Dimension, DimensionalLoggerFactory> LoggerFactories = new ConcurrentHashMap<Dimension, DimensionalLoggerFactory>();

    private Logger() {
    }

    public static AlertLoggerFactory forAlert() {
        // Check-then-put is not atomic, so two threads can each create a factory and the later put
        // wins; callers may briefly hold different instances.
        if(LoggerFactories.containsKey(Dimension.ALERT)) {
            return (AlertLoggerFactory) LoggerFactories.get(Dimension.ALERT);
        }

        LoggerFactories.put(Dimension.ALERT, new AlertLoggerFactory());
        return (AlertLoggerFactory) LoggerFactories.get(Dimension.ALERT);
    }

    public static AuditLoggerFactory forAudit() {
        if(LoggerFactories.containsKey(Dimension.AUDIT)) {
            return (AuditLoggerFactory) LoggerFactories.get(Dimension.AUDIT);
        }

        LoggerFactories.put(Dimension.AUDIT, new AuditLoggerFactory());
        return (AuditLoggerFactory) LoggerFactories.get(Dimension.AUDIT);
    }

    public static DiagnosticsLoggerFactory forDiagnostic() {
        if(LoggerFactories.containsKey(Dimension.DIAGNOSTIC)) {
            return (DiagnosticsLoggerFactory) LoggerFactories.get(Dimension.DIAGNOSTIC);
        }

        LoggerFactories.put(Dimension.DIAGNOSTIC, new DiagnosticsLoggerFactory());
        return (DiagnosticsLoggerFactory) LoggerFactories.get(Dimension.DIAGNOSTIC);
    }

    public static EventLoggerFactory forEvent() {
        if(LoggerFactories.containsKey(Dimension.EVENT)) {
            return (EventLoggerFactory) LoggerFactories.get(Dimension.EVENT);
        }

        LoggerFactories.put(Dimension.EVENT, new EventLoggerFactory());
        return (EventLoggerFactory) LoggerFactories.get(Dimension.EVENT);
    }

    /**
     * Drops every cached factory, so loggers obtained earlier are no longer shared with those
     * handed out afterwards.
     */
    public static void reset(){
        LoggerFactories.clear();
    }
    
}
