/*
 * Stores String values in a JCache by encoding them as UTF-8, compressing the bytes and wrapping
 * them in a FabricCacheEntry marked STRING with an expiry in seconds. getValueWithProperType is
 * the reverse decoding step: it turns bytes back into a String using the same UTF-8 charset.
 */
package com.wellato.mobilefabric.cache.handler;

import com.wellato.mobilefabric.cache.FabricCacheEntry;
import com.wellato.mobilefabric.cache.FabricCacheEntryType;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.util.CompressDecompressUtil;

import java.nio.charset.StandardCharsets;
import java.time.temporal.ChronoUnit;

import javax.cache.Cache;

import org.apache.commons.io.IOUtils;

public class StringFabricCacheHandler<K, V> implements FabricCacheHandler<K, V> {

    private static final Logger LOGGER = Logger.getLogger(StringFabricCacheHandler.class);
    private final Cache<K, FabricCacheEntry<K, V>> jcache;

    public StringFabricCacheHandler(final Cache<K, FabricCacheEntry<K, V>> jCache) {
        LOGGER.D().debugLog(Logger.T, "Created instance of StringFabricCacheHandler.");
        jcache = jCache;
    }

    @Override
    public void compressAndInsertIntoCache(K key, V data, final int cacheExpiryInSeconds) throws Exception {
        // data must be a String or the cast throws; encoding is fixed to UTF-8 so it matches the
        // decoding in getValueWithProperType regardless of the platform default charset.
        final byte[] compressedValue = CompressDecompressUtil.compress(((String) data).getBytes(StandardCharsets.UTF_8));
        jcache.put(key, new FabricCacheEntry<K, V>(key, (V) compressedValue, cacheExpiryInSeconds, ChronoUnit.SECONDS,
                                                   FabricCacheEntryType.STRING));
    }

    @SuppressWarnings("unchecked")
    @Override
    public V getValueWithProperType(byte[] data) throws Exception {
        // Expects already decompressed bytes; passing the compressed form stored in the cache
        // would decode into garbage text rather than fail.
        return (V) IOUtils.toString(data, StandardCharsets.UTF_8.name());
    }

}
