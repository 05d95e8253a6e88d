/*
 * Serializes any Java object (the entry type is MAP) with standard Java serialization, compresses
 * the bytes and stores them in a JCache as a FabricCacheEntry with an expiry in seconds. Reading
 * reverses only the serialization step: getValueWithProperType takes bytes and deserializes them
 * back into an object. The value must therefore be Serializable on the way in, and its class must
 * be loadable on the way out.
 */
package com.wellato.mobilefabric.cache.handler;

import com.wellato.mobilefabric.cache.FabricCacheEntry;
import com.wellato.mobilefabric.cache.FabricCacheEntryType;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.util.CompressDecompressUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.temporal.ChronoUnit;

import javax.cache.Cache;

public class MapFabricCacheHandler<K, V> implements FabricCacheHandler<K, V> {

    private static final Logger LOGGER = Logger.getLogger(MapFabricCacheHandler.class);
    private final Cache<K, FabricCacheEntry<K, V>> jcache;

    public MapFabricCacheHandler(final Cache<K, FabricCacheEntry<K, V>> jCache) {
        LOGGER.D().debugLog(Logger.T, "Created instance of MapFabricCacheHandler.");
        jcache = jCache;
    }

    @Override
    public void compressAndInsertIntoCache(K key, V data, final int cacheExpiryInSeconds) throws Exception {
        // Serialization runs first and compression second, so a reader must decompress before
        // calling getValueWithProperType, which expects plain serialized bytes.
        final byte[] compressedValue = CompressDecompressUtil.compress(convertObjectToByteArray(data));
        jcache.put(key, new FabricCacheEntry<K, V>(key, (V) compressedValue, cacheExpiryInSeconds, ChronoUnit.SECONDS,
                                                   FabricCacheEntryType.MAP));
    }

    @SuppressWarnings("unchecked")
    @Override
    public V getValueWithProperType(byte[] data) throws Exception {
        // The result of readObject is cast to V unchecked, so a type mismatch shows up only where
        // the caller uses the value.
        return (V) getObjectFromByteArray(data);
    }

    /**
     * Throws NotSerializableException if any object reachable from objectToConvert is not
     * Serializable.
     */
    private byte[] convertObjectToByteArray(Object objectToConvert) throws Exception {
        byte[] byteArrayOfObject = null;
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();) {
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(objectToConvert);
            // Flushing before toByteArray pushes bytes still buffered in the ObjectOutputStream
            // into bos; without it the array could be truncated.
            out.flush();
            byteArrayOfObject = bos.toByteArray();
        }
        return byteArrayOfObject;
    }

    private Object getObjectFromByteArray(byte[] byteArray) throws Exception {
        Object object = null;
        try (ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);) {
            // Reading the stream header here fails with an exception if byteArray does not begin
            // with Java serialization data, such as still-compressed bytes.
            try (ObjectInputStream in = new ObjectInputStream(bis);) {
                object = in.readObject();
            }
        }
        return object;
    }

}
