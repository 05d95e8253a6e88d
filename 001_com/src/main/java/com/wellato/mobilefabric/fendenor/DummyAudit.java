/*
 * No-op Audit that Logger.I returns when INFO is disabled for the caller's class; its one infoLog
 * override discards everything.
 */
package com.wellato.mobilefabric.fendenor;

import com.fendenor.logger.audit.Audit;
import com.fendenor.logger.data.Line;

import java.util.List;

public class DummyAudit extends Audit {

    protected DummyAudit(final String productName, final String moduleName) {
        super(productName, moduleName);
    }

    @Override
    public void infoLog(final List<Line.Entry> tags, final String message) {}

}
