/*
 * Compresses a byte-array value and stores it in a JCache, wrapped in a FabricCacheEntry marked
 * BYTE_ARRAY with a per-entry expiry in seconds. The cache is supplied at construction and only
 * written through put. getValueWithProperType hands the given bytes back unchanged as V, because
 * for this handler the stored type is already byte[].
 */
package com.wellato.mobilefabric.cache.handler;

import com.wellato.mobilefabric.cache.FabricCacheEntry;
import com.wellato.mobilefabric.cache.FabricCacheEntryType;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.util.CompressDecompressUtil;

import java.time.temporal.ChronoUnit;

import javax.cache.Cache;

public class ByteArrayFabricCacheHandler<K, V> implements FabricCacheHandler<K, V> {

    private static final Logger LOGGER = Logger.getLogger(ByteArrayFabricCacheHandler.class);
    private final Cache<K, FabricCacheEntry<K, V>> jcache;

    public ByteArrayFabricCacheHandler(final Cache<K, FabricCacheEntry<K, V>> jCache) {
        LOGGER.D().debugLog(Logger.T, "Created instance of ByteArrayFabricCacheHandler.");
        jcache = jCache;
    }

    @Override
    public void compressAndInsertIntoCache(K key, V data, final int cacheExpiryInSeconds) throws Exception {
        // data must be a byte[]; any other type fails this cast with ClassCastException before
        // anything reaches the cache.
        final byte[] compressedValue = CompressDecompressUtil.compress((byte[]) data);
        // The compressed bytes sit in the entry's value slot through an unchecked cast to V, so a
        // stored entry always holds compressed bytes, never the raw input; put replaces any entry
        // already under key.
        jcache.put(key, new FabricCacheEntry<K, V>(key, (V) compressedValue, cacheExpiryInSeconds, ChronoUnit.SECONDS,
                                                   FabricCacheEntryType.BYTE_ARRAY));
    }

    @SuppressWarnings("unchecked")
    @Override
    public V getValueWithProperType(byte[] data) throws Exception {
        return (V) data;
    }

}
