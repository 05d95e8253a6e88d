/*
 * Cache contract whose two-argument insert methods delegate to the three-argument forms with a
 * one-year expiry; getJCache exposes the underlying JCache holding FabricCacheEntry wrappers.
 */
package com.wellato.mobilefabric.cache;

import javax.cache.Cache;

public interface FabricCache<K, V> {

	/**
	 * 365 × 24 × 60 × 60 = 31,536,000 seconds, a 365-day year, well within int range.
	 */
	public final static int DEFAULT_CACHE_EXPIRY_DURATION_IN_SECS = 365 * 24 * 60 * 60;
	
	public default void insertIntoCache(K key, V value) {
		insertIntoCache(key, value, DEFAULT_CACHE_EXPIRY_DURATION_IN_SECS);
	}
	
	public void insertIntoCache(K key, V value, int expiryInSecs);

	public default void compressAndInsertIntoCache(K key, V value) {
		compressAndInsertIntoCache(key, value, DEFAULT_CACHE_EXPIRY_DURATION_IN_SECS);
	}
	
	public void compressAndInsertIntoCache(K key, V value, int expiryInSecs);

	public V retrieveFromCache(K key);

	public V retrieveFromCacheAndDecompress(K key);

	public boolean removeFromCache(K key);

	public Cache<K, FabricCacheEntry<K, V>> getJCache();

}
