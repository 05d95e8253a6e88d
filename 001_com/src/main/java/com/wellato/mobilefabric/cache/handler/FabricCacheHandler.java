package com.wellato.mobilefabric.cache.handler;

/**
 * Abstract contract for the Cache Handler instances
 *
 * @param <K>
 *            Cache Key Class name
 * @param <V>
 *            Cache Value Class name
 */
public interface FabricCacheHandler<K, V> {
	/**
	 * Each implementation compresses its own encoding of the value and stores it with the given
	 * expiry in seconds.
	 */
	void compressAndInsertIntoCache(K key, V value, int cacheExpiryInSeconds) throws Exception;

	/**
	 * Turns stored bytes back into V using the same encoding the implementation used on insert.
	 */
	V getValueWithProperType(byte[] value) throws Exception;
}
