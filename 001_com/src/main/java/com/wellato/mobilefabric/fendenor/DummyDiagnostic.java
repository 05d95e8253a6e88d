/*
 * No-op Diagnostic that Logger.D returns when DEBUG is disabled for the caller's class. Every
 * info, trace and debug overload, and trace(Throwable), has an empty body, so a chained call such
 * as D().debugLog(...) costs only the evaluation of its arguments.
 */
package com.wellato.mobilefabric.fendenor;

import com.fendenor.logger.data.Line;
import com.fendenor.logger.diagnostics.Diagnostic;

import java.util.List;

public class DummyDiagnostic extends Diagnostic {

    protected DummyDiagnostic(final String productName, final String moduleName) {
        super(productName, moduleName);
    }

    /**
     * Logger.D checks only DEBUG, so an infoLog call made through D() lands here whenever DEBUG is
     * off, even if INFO is enabled.
     */
    @Override
    public void infoLog(final List<Line.Entry> tags, final String message) {}

    @Override
    public void infoLog(final List<Line.Entry> tags, final String message, final Throwable throwable) {}

    @Override
    public void infoLog(final List<Line.Entry> tags, final String message, final Object... args) {}

    @Override
    public void traceLog(final List<Line.Entry> tags, final String message) {}

    @Override
    public void traceLog(final List<Line.Entry> tags, final String message, final Object... args) {}

    @Override
    public void traceLog(final List<Line.Entry> tags, final String message, final Throwable throwable) {}

    /**
     * The throwable is dropped too, and no stack trace is recorded.
     */
    @Override
    public void trace(final Throwable throwable) {}

    @Override
    public void debugLog(final List<Line.Entry> tags, final String message) {}

    @Override
    public void debugLog(final List<Line.Entry> tags, final String message, final Object... args) {}

    @Override
    public void debugLog(final List<Line.Entry> tags, final String message, final Throwable throwable) {}

}
