package com.wellato.api.gateway.util;

import com.wellato.api.common.TenantContext;
import com.wellato.mobilefabric.cache.director.CacheDirector;

/**
 * Cache of the gateway (tokens, metadata, attributes, trust groups), kept by a cache director.
 */
public interface GatewayCache {

    /**
     * @return the cached value, or null when absent or when the cache fails
     */
    <T> T get(String key, TenantContext tenantContext);

    <T> void set(String key, T value, int expiryDurationInSeconds, TenantContext tenantContext);

    /**
     * Stores the value for the default duration.
     */
    <T> void set(String key, T value, TenantContext tenantContext);

    /**
     * Returns nothing, so callers cannot tell whether the key was present; get likewise returns
     * null both on a miss and on a failure.
     */
    void remove(String key, TenantContext tenantContext);

    CacheDirector getCacheDirector();
}
