/*
 * Adapts a CacheDirector to the gateway cache interface. Every call fetches the current cache from
 * the director, so nothing is held locally. Failures in get, set and remove are logged and
 * swallowed. A failed get returns null, the same as a miss, and a failed set or remove leaves the
 * caller unaware.
 */
package com.wellato.api.gateway.util;

import com.wellato.api.common.CustomLogger;
import com.wellato.api.common.TenantContext;
import com.wellato.mobilefabric.cache.FabricCache;
import com.wellato.mobilefabric.cache.director.CacheDirector;
import com.wellato.mobilefabric.fendenor.Logger;

public class GatewayCacheImpl implements GatewayCache {

    private static final Logger LOGGER = Logger.getLogger(GatewayCacheImpl.class);

    /**
     * Also returned by getCacheDirector so the manager can tell whether a new director differs
     * from the one already wrapped.
     */
    private CacheDirector cacheDirector;

    public GatewayCacheImpl(CacheDirector cacheDirector) {
        this.cacheDirector = cacheDirector;
    }

    @Override
    public <T> T get(String key, TenantContext tenantContext) {
        try {
            FabricCache<String, Object> fabricCache = cacheDirector.getCache();
            LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "Get Entry with Key: " + key));
            // The cast is unchecked, so a stored value of another type surfaces as a
            // ClassCastException at the caller's assignment, outside this try block.
            return (T) fabricCache.retrieveFromCache(key);
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Exception occurred while trying to fetch from cache: {}", e.getMessage());
            return null;
        }
    }

    @Override
    public <T> void set(String key, T value, int expiryDurationInSeconds, TenantContext tenantContext) {
        try {
            // The director is asked for its cache on each write, so it must be usable before any
            // call here.
            cacheDirector.getCache().insertIntoCache(key, value, expiryDurationInSeconds);
            LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "Added Entry with Key: " + key));
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Exception occurred while trying to store in cache: {}", e.getMessage());
        }
    }

    @Override
    public <T> void set(String key, T value, TenantContext tenantContext) {
        // 15 * 60 gives 900 seconds, which is passed to the four-argument set.
        int defaultExpirySeconds = 15 * 60;
        set(key, value, defaultExpirySeconds, tenantContext);
    }

    @Override
    public void remove(String key, TenantContext tenantContext) {
        try {
            // Removing an absent key goes straight to the underlying cache; any exception it
            // raises is only logged.
            cacheDirector.getCache().removeFromCache(key);
            LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "Remove Entry for Key: " + key));
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Exception occurred while trying to removing from cache: {}", e.getMessage());
        }
    }

    @Override
    public CacheDirector getCacheDirector() {
        return cacheDirector;
    }
}
