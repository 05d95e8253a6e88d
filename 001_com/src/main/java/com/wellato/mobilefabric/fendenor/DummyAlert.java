/*
 * No-op Alert that Logger.W, E and F return when the level they check is disabled for the caller's
 * class. Callers can therefore chain a log call without a null check. Every fatal, error and warn
 * overload has an empty body, so the caller still evaluates its arguments but nothing is written.
 */
package com.wellato.mobilefabric.fendenor;

import com.fendenor.logger.alert.Alert;
import com.fendenor.logger.data.Line;

import java.util.List;

public class DummyAlert extends Alert {

    /**
     * Logger passes empty product and module names here because nothing is ever emitted.
     */
    protected DummyAlert(final String productName, final String moduleName) {
        super(productName, moduleName);
    }

    @Override
    public void fatalLog(final List<Line.Entry> tags, final String message) {}

    @Override
    public void fatalLog(final List<Line.Entry> tags, final String message, final Throwable throwable) {}

    @Override
    public void errorLog(final List<Line.Entry> tags, final String message) {}

    @Override
    public void errorLog(final List<Line.Entry> tags, final String message, final Object... args) {}

    @Override
    public void errorLog(final List<Line.Entry> tags, final String message, final Throwable throwable) {}

    @Override
    public void warnLog(final List<Line.Entry> tags, final String message) {}

    @Override
    public void warnLog(final List<Line.Entry> tags, final String message, final Throwable throwable) {}

    @Override
    public void warnLog(final List<Line.Entry> tags, final String message, final Object... args) {}

}
