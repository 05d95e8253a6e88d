package com.fendenor.tracer;

import com.fendenor.logger.Logger;
import com.fendenor.logger.alert.Alert;
import com.fendenor.logger.diagnostics.Diagnostic;

import org.apache.logging.log4j.ThreadContext;

/**
 * Common base of tracer registries: their loggers and the link between traces and log lines.
 */
public abstract class AbstractTracer {

    protected static final Diagnostic loggerDiag = Logger.forDiagnostic().forModule("TRACER", "TRACE");
    protected static final Alert loggerAlert = Logger.forAlert().forModule("TRACER", "TRACE");

    /**
     * Puts the value under the key of the thread context, over any value already there, so log
     * lines written afterwards on this thread carry it.
     */
    protected void replaceUUID(String key, String value) {
        ThreadContext.put(key, value);
    }
}
