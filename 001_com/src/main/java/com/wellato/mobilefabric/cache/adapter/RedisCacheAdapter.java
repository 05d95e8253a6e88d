/*
 * Backs the JCache cache with Redis through Redisson. It builds a Redisson Config from the
 * "servers" and mode properties and binds the cache configuration to a single client.
 */
package com.wellato.mobilefabric.cache.adapter;

import com.wellato.mobilefabric.cache.CacheConstants;
import com.wellato.mobilefabric.cache.CacheUtils;
import com.wellato.mobilefabric.cache.FabricCacheEntry;

import java.util.Map;

import javax.cache.configuration.Configuration;
import javax.cache.configuration.MutableConfiguration;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.redisson.jcache.configuration.RedissonConfiguration;

public class RedisCacheAdapter extends BaseCacheAdapter {
	/**
	 * Static, so one client is shared by every instance of this adapter.
	 */
	private static RedissonClient redisClient;

	@Override
	protected <K, V> Configuration<K, FabricCacheEntry<K, V>> updateConfiguration(
			final MutableConfiguration<K, FabricCacheEntry<K, V>> mutableConfiguration,
			final Map<String, String> properties) {
		final String cacheURL = properties.get("servers");
		final Config config = new Config();
		String cacheMode = properties.get(CacheConstants.REDIS_MODE);
		CacheUtils.addCacheNodes(cacheURL, cacheMode, config, properties);
		// Synchronized, so concurrent first calls share one client.
		synchronized (RedisCacheAdapter.class) {
			// Only the first call creates the client. Later calls still build a Config from their
			// properties but keep using the existing client.
			redisClient = (redisClient != null) ? redisClient : Redisson.create(config);
		}
		return RedissonConfiguration.fromInstance(redisClient, mutableConfiguration);
	}

}
