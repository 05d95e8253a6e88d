/*
 * Memcached adapter that keeps the base adapter's behaviour and changes only the configuration
 * step.
 */
package com.wellato.mobilefabric.cache.adapter;

import com.wellato.mobilefabric.cache.FabricCacheEntry;

import java.util.Map;

import javax.cache.configuration.Configuration;
import javax.cache.configuration.MutableConfiguration;

public class MemcachedCacheAdapter extends BaseCacheAdapter {

	@Override
	protected <K, V> Configuration<K, FabricCacheEntry<K, V>> updateConfiguration(
			MutableConfiguration<K, FabricCacheEntry<K, V>> mutableConfiguration, Map<String, String> propertiesMap) {
		// Turning off store-by-value makes the cache keep references to entries instead of copies;
		// the same configuration object is returned.
		mutableConfiguration.setStoreByValue(false);
		return mutableConfiguration;
	}

}
