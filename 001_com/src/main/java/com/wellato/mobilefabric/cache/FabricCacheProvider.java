/*
 * Links each cache backend to an implementation class name and a factory for its CacheAdapter, so
 * a caller picks a backend by constant and asks that constant for an adapter.
 */
package com.wellato.mobilefabric.cache;

import com.wellato.mobilefabric.cache.adapter.CacheAdapter;
import com.wellato.mobilefabric.cache.adapter.CustomCacheAdapter;
import com.wellato.mobilefabric.cache.adapter.EHCacheAdapter;
import com.wellato.mobilefabric.cache.adapter.MemcachedCacheAdapter;
import com.wellato.mobilefabric.cache.adapter.RedisCacheAdapter;

import java.util.Map;
import java.util.function.Supplier;

public enum FabricCacheProvider {

	REDIS(CacheConstants.REDIS_PROVIDER_IMPL, RedisCacheAdapter::new),
	MEMCACHED(CacheConstants.MEMCACHED_PROVIDER_IMPL, MemcachedCacheAdapter::new),
	EHCACHE(CacheConstants.EHCACHE_PROVIDER_IMPL, EHCacheAdapter::new),
	/**
	 * NOOP has no implementation class, and its supplier returns null, so getCacheAdapter yields
	 * null for it.
	 */
	NOOP(null, () -> null),
	CUSTOM(null, CustomCacheAdapter::new);

	private final String cacheImplClass;
	private final Supplier<CacheAdapter> cacheAdapterSupplier;

	FabricCacheProvider(String cacheImplClass, Supplier<CacheAdapter> supplier) {
		this.cacheImplClass = cacheImplClass;
		this.cacheAdapterSupplier = supplier;
	}

	public String getCacheImplClass() {
		return cacheImplClass;
	}

	public CacheAdapter getCacheAdapter() {
		// The supplier runs on every call, so each constructor-reference constant hands out a new
		// adapter each time.
		return cacheAdapterSupplier.get();
	}

	public void addDefaultProperties(Map<String, String> propertiesMap) {
		// The key is the value of CACHE_NAME followed by the suffix; if CACHE_NAME is missing, the
		// key starts with the text null.
		propertiesMap.put(
				propertiesMap.get(CacheConstants.CACHE_NAME) + CacheConstants.MEMCACHED_USE_SHARED_CLIENT_CONNECTION,
				"true");
		// Every constant writes these same defaults, replacing any values already stored under
		// these keys.
		propertiesMap.put(CacheConstants.MEMCACHED_MAX_SIZE, CacheConstants.MEMCACHED_MAX_SIZE_DEFAULT);

	}
}
