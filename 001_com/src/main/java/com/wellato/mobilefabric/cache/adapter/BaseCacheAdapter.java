/*
 * Obtains a named JCache cache from a CacheManager and creates it on first use, with an expiry
 * counted from creation time. Subclasses adjust the new cache's configuration through the
 * updateConfiguration hook, which this class leaves unchanged.
 */
package com.wellato.mobilefabric.cache.adapter;

import com.wellato.mobilefabric.cache.CacheException;
import com.wellato.mobilefabric.cache.FabricCacheEntry;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.cache.Cache;
import javax.cache.CacheManager;
import javax.cache.configuration.Configuration;
import javax.cache.configuration.MutableConfiguration;
import javax.cache.expiry.CreatedExpiryPolicy;
import javax.cache.expiry.Duration;

public abstract class BaseCacheAdapter implements CacheAdapter {

	private static final Logger LOGGER = Logger.getLogger(BaseCacheAdapter.class);

	@Override
	public <K, V> Cache<K, FabricCacheEntry<K, V>> getCache(final CacheManager cacheManager,
			final Map<String, String> propertiesMap) throws CacheException {
		try {
			// The "cacheName" property picks the cache. An existing cache of that name is returned
			// as is, so "cacheExpiry" and any subclass settings apply only when the cache is first
			// created.
			final String cacheName = propertiesMap.get("cacheName");
			Cache<K, FabricCacheEntry<K, V>> cache = cacheManager.getCache(cacheName);
			if (cache == null) {
				cache = createCache(cacheManager, propertiesMap);
			}
			return cache;
		} catch (Exception e) {
			// Any failure, including a missing or non-numeric "cacheExpiry" in createCache,
			// surfaces as a CacheException.
			throw new CacheException("Error while getting cache",e);
		}
	}

	protected <K, V> Configuration<K, FabricCacheEntry<K, V>> updateConfiguration(
			final MutableConfiguration<K, FabricCacheEntry<K, V>> configuration,
			final Map<String, String> propertiesMap) {
		return configuration;
	}

	private <K, V> Cache<K, FabricCacheEntry<K, V>> createCache(final CacheManager cacheManager,
			final Map<String, String> propertiesMap) {
		final MutableConfiguration<K, FabricCacheEntry<K, V>> configuration = new MutableConfiguration<K, FabricCacheEntry<K, V>>();
		// For example, a "cacheExpiry" of "300" gives entries a lifetime of 300 seconds from
		// creation. The value is parsed with parseInt, so it must fit in an int.
		configuration.setExpiryPolicyFactory(CreatedExpiryPolicy.factoryOf(new Duration(TimeUnit.SECONDS,
				Integer.parseInt(propertiesMap.get("cacheExpiry")))));
		final String cacheName = propertiesMap.get("cacheName");
		final Cache<K, FabricCacheEntry<K, V>> cache = cacheManager.createCache(cacheName,
				updateConfiguration(configuration, propertiesMap));
		LOGGER.D().debugLog(Logger.T, "Cache created with name {}", cacheName);
		return cache;
	}

}
