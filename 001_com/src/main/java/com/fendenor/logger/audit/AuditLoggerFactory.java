package com.fendenor.logger.audit;

import com.fendenor.logger.DimensionalLoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class AuditLoggerFactory implements DimensionalLoggerFactory<Audit> {

    private ConcurrentMap<String, Audit> loggers = new ConcurrentHashMap<String, Audit>();

    public AuditLoggerFactory() {
    }

    @Deprecated
    @Override
    public Audit forComp(String moduleName) {
        return getLogger(null, moduleName);
    }

    @Override
    public Audit forModule(String productName, String moduleName) {
        return getLogger(productName, moduleName);
    }

    /**
     * The key is built with string concatenation, so a null product becomes the text "null_" plus
     * the module.
     */
    private Audit getLogger(String productName, String moduleName) {
        String sLogger = productName + "_" + moduleName;
        // Check-then-put is not atomic: two threads can each build a logger, and the later put
        // replaces the earlier one in the map.
        if (loggers.containsKey(sLogger)) {
            return loggers.get(sLogger);
        }
        Audit logger = new Audit(productName, moduleName);
        loggers.put(sLogger, logger);
        return loggers.get(sLogger);
    }

}
