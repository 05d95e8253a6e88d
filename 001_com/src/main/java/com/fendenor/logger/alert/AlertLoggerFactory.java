/*
 * Builds and caches Alert loggers, keyed by the product name and module name joined with an
 * underscore.
 */
package com.fendenor.logger.alert;

import com.fendenor.logger.DimensionalLoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class AlertLoggerFactory implements DimensionalLoggerFactory<Alert> {

    private ConcurrentMap<String, Alert> loggers = new ConcurrentHashMap<String, Alert>();

    @Override
    public Alert forModule(String productName, String moduleName) {
        return getLogger(productName, moduleName);
    }

    @Override
    @Deprecated
    public Alert forComp(String moduleName) {
        // The deprecated path passes a null product, so the key starts with "null_"; for example,
        // module "billing" gives "null_billing".
        return getLogger(null, moduleName);
    }

    private Alert getLogger(String productName, String moduleName) {
        // String concatenation turns a null name into "null", so (null, "x") and ("null", "x")
        // share one key.
        String sLogger = productName + "_" + moduleName;
        // Concurrent first calls may each build a logger; putIfAbsent keeps the first one cached,
        // which every caller gets back.
        if (loggers.containsKey(sLogger)) {
            return loggers.get(sLogger);
        }

        Alert logger = new Alert(productName, moduleName);
        loggers.putIfAbsent(sLogger, logger);
        return loggers.get(sLogger);
    }

}
