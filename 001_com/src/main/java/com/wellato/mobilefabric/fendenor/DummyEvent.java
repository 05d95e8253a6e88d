/*
 * No-op Event that Logger.Ev returns when INFO is disabled for the caller's class; both infoLog
 * overloads, plain and with format arguments, discard their input.
 */
package com.wellato.mobilefabric.fendenor;

import com.fendenor.logger.data.Line;
import com.fendenor.logger.event.Event;

import java.util.List;

public class DummyEvent extends Event {

    protected DummyEvent(final String productName, final String moduleName) {
        super(productName, moduleName);
    }

    @Override
    public void infoLog(final List<Line.Entry> tags, final String message) {}

    @Override
    public void infoLog(final List<Line.Entry> tags, final String message, final Object... args) {}

}
