/*
 * Contract for building a JCache Cache whose values are wrapped in FabricCacheEntry, from a
 * CacheManager and string properties.
 */
package com.wellato.mobilefabric.cache.adapter;

import com.wellato.mobilefabric.cache.CacheException;
import com.wellato.mobilefabric.cache.FabricCacheEntry;

import java.util.Map;

import javax.cache.Cache;
import javax.cache.CacheManager;

public interface CacheAdapter {
	<K, V> Cache<K, FabricCacheEntry<K, V>> getCache(CacheManager cacheManager, Map<String, String> propertiesMap)
			throws CacheException;
}
