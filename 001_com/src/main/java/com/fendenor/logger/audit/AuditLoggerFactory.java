/*
 * Caches one Audit logger for each product and module pair in a concurrent map. Both public
 * methods go through getLogger; forComp passes a null product. Repeated requests for the same pair
 * return the same instance.
 */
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

    private Audit getLogger(String productName, String moduleName) {
        // A null product gives the key "null_" plus the module. For example, forComp("x") and
        // forModule(null, "x") share one logger.
        String sLogger = productName + "_" + moduleName;
        // Two threads can each build a logger; putIfAbsent keeps the earlier one in the map, and
        // both return it.
        if (loggers.containsKey(sLogger)) {
            return loggers.get(sLogger);
        }
        Audit logger = new Audit(productName, moduleName);
        loggers.putIfAbsent(sLogger, logger);
        return loggers.get(sLogger);
    }

}
