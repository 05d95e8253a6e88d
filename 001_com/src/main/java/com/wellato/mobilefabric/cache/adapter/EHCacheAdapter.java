/*
 * Replaces the default JCache configuration with an Ehcache one. That configuration bounds the
 * on-heap cache by entry count and expires entries after a fixed time to live.
 */
package com.wellato.mobilefabric.cache.adapter;

import com.wellato.mobilefabric.cache.FabricCacheEntry;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.Map;

import javax.cache.configuration.Configuration;
import javax.cache.configuration.MutableConfiguration;

import org.ehcache.config.CacheConfiguration;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.ExpiryPolicyBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.jsr107.Eh107Configuration;

public class EHCacheAdapter extends BaseCacheAdapter {

	private static final int DEFAULT_EHCACHE_SIZE = 4000;

	@Override
	protected <K, V> Configuration<K, FabricCacheEntry<K, V>> updateConfiguration(
			final MutableConfiguration<K, FabricCacheEntry<K, V>> mutableConfiguration,
			final Map<String, String> properties) {
		// Only the key and value types are taken from the given configuration. The expiry policy
		// set by BaseCacheAdapter is therefore replaced by this time to live, read from the same
		// "cacheExpiry" seconds.
		final Long expiryTime = Long.parseLong(properties.get("cacheExpiry"));
		// Without "cacheSize" the heap holds up to DEFAULT_EHCACHE_SIZE, 4000 entries; the number
		// counts entries, not bytes.
		final int cacheSize = properties.get("cacheSize") != null
				? Integer.parseInt(properties.get("cacheSize")) : DEFAULT_EHCACHE_SIZE;
		final CacheConfiguration<K, FabricCacheEntry<K, V>> ehCacheConfig = CacheConfigurationBuilder
				.newCacheConfigurationBuilder(mutableConfiguration.getKeyType(), mutableConfiguration.getValueType(),
						ResourcePoolsBuilder.heap(cacheSize))
				.withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.of(expiryTime, ChronoUnit.SECONDS)))
				.build();
		return Eh107Configuration.fromEhcacheCacheConfiguration(ehCacheConfig);
	}

}
