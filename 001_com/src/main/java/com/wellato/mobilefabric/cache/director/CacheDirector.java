/*
 * Declares access to a string-keyed cache and its JCache provider and manager, plus teardown of a
 * named cache or the whole provider.
 */
package com.wellato.mobilefabric.cache.director;

import com.wellato.mobilefabric.cache.CacheException;
import com.wellato.mobilefabric.cache.FabricCache;

import javax.cache.CacheManager;
import javax.cache.spi.CachingProvider;

/**
 * Allows creation and accessing of cache
 */
public interface CacheDirector {

    /**
     * Only member here declared to throw CacheException.
     */
    FabricCache<String, Object> getCache() throws CacheException;

    CachingProvider getCacheProvider();

    CacheManager getCacheManager();

    void destroyCache(String cacheName);

    void destroyProvider();

}
