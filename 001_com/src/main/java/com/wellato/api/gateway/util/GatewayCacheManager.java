/*
 * Holds the single process-wide gateway cache in static fields and chooses which implementation
 * backs it. initialize picks a no-op cache when capacity is zero or less. It picks a built-in
 * default when no director is given, and otherwise wraps the supplied director. getCache falls
 * back to the default when nothing has been chosen. The default and no-op wrappers are each built
 * once and reused.
 */
package com.wellato.api.gateway.util;

import com.wellato.api.gateway.GatewayConstants;
import com.wellato.mobilefabric.cache.CacheConstants;
import com.wellato.mobilefabric.cache.FabricCacheProvider;
import com.wellato.mobilefabric.cache.director.CacheDirector;
import com.wellato.mobilefabric.cache.director.CacheDirectorBuilder;

public final class GatewayCacheManager {

    private static GatewayCache cache;
    private static GatewayCache defaultCacheInstance;
    private static GatewayCache noopCacheInstance;
    /**
     * Read only when the default director is first built, so it must be set by initialize before
     * that happens to take effect.
     */
    private static String cacheCapacity = String.valueOf(GatewayConstants.DEFAULT_CAPACITY);

    /**
     * To fetch a cache
     *
     * @return an instance of {@link GatewayCache}
     */
    public static GatewayCache getCache() {
        // Lazy fallback; after nullifyCache this yields the default instance, not a previously
        // supplied director.
        if (cache == null)
            cache = getDefaultCacheInstance();
        return cache;
    }

    public static void initialize(CacheDirector cacheDirector, int capacity) {
        // if custom capacity set is 0 or lesser, noop cache will be used
        if (capacity <= 0) {
            cache = getNoopCacheInstance();
            return;
        }
        // Recorded before the null-director check so a default built next uses it. Example:
        // initialize(null, 500) before any getCache gives a default sized "500".
        cacheCapacity = String.valueOf(capacity);
        if (cacheDirector == null) {
            cache = getDefaultCacheInstance();
            return;
        }
        // Keeps the current wrapper when the same director is passed again, so repeated initialize
        // calls do not replace it.
        if (cache == null || !cacheDirector.equals(cache.getCacheDirector()))
            cache = new GatewayCacheImpl(cacheDirector);
    }

    private static GatewayCache getDefaultCacheInstance() {
        // Memoized: once built, later capacity changes do not resize the default cache.
        defaultCacheInstance = defaultCacheInstance != null ?
                defaultCacheInstance : new GatewayCacheImpl(buildDefaultCacheDirector());
        return defaultCacheInstance;
    }

    private static GatewayCache getNoopCacheInstance() {
        noopCacheInstance = noopCacheInstance != null ?
                noopCacheInstance : new GatewayCacheImpl(buildNOOPCacheDirector());
        return noopCacheInstance;
    }

    private static CacheDirector buildDefaultCacheDirector() {
        CacheDirectorBuilder builder = new CacheDirectorBuilder();
        return builder.with(GatewayCacheManager.class.getClassLoader())
                .withProperty("cacheName", "GATEWAY_EHCACHE")
                .withProperty("cacheType", FabricCacheProvider.EHCACHE.toString())
                .withProperty("cacheExpiry", Integer.toString(3600/4))
                .withProperty("cacheSize", cacheCapacity)
                .build();
    }

    private static CacheDirector buildNOOPCacheDirector() {
        CacheDirectorBuilder builder = new CacheDirectorBuilder();
        return builder.with(GatewayCacheManager.class.getClassLoader())
                .withProperty("cacheType", CacheConstants.NOOP)
                .build();
    }

    /**
     * Method that breaks the singleton pattern
     */
    public static void nullifyCache() {
        cache = null;
    }

    private GatewayCacheManager() {
    }
}
