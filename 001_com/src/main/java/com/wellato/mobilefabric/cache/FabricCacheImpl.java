/*
 * Stores values in a JCache cache wrapped in FabricCacheEntry objects that carry their own expiry
 * in seconds, and can compress them on the way in. Compressed writes and decompressing reads pick
 * a FabricCacheHandler from the value's type (byte array, String or Map). Any other type, or any
 * failure while compressing, falls back to a plain uncompressed write. Reads check the entry's own
 * expiry and drop expired entries, on top of whatever expiry the underlying cache applies.
 */
package com.wellato.mobilefabric.cache;

import com.wellato.mobilefabric.cache.handler.ByteArrayFabricCacheHandler;
import com.wellato.mobilefabric.cache.handler.FabricCacheHandler;
import com.wellato.mobilefabric.cache.handler.MapFabricCacheHandler;
import com.wellato.mobilefabric.cache.handler.StringFabricCacheHandler;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.util.CompressDecompressUtil;

import java.time.temporal.ChronoUnit;
import java.util.Map;

import javax.cache.Cache;

public class FabricCacheImpl<K, V> implements FabricCache<K, V> {

	private static final Logger LOGGER = Logger.getLogger(FabricCacheImpl.class);
	/**
	 * Passed to each handler built by getFabricCacheHandler, so every handler gets this same cache
	 * instance.
	 */
	private final Cache<K, FabricCacheEntry<K, V>> jcache;

	public FabricCacheImpl(final Cache<K, FabricCacheEntry<K, V>> jcache) {
		this.jcache = jcache;
	}

	@Override
	public void insertIntoCache(final K key, final V value, final int cacheExpiryInSeconds) {
	  // The expiry count is kept in the entry with ChronoUnit.SECONDS, and retrieveFromCache
	  // checks it through isExpired.
	  jcache.put(key, new FabricCacheEntry<K, V>(key, value, cacheExpiryInSeconds, ChronoUnit.SECONDS));
	  LOGGER.D().debugLog(Logger.T, "Entry inserted in cache with key {}", key + "");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void compressAndInsertIntoCache(final K key, final V value, final int cacheExpiryInSeconds) {
		try {
			// A value that is not a byte array, String or Map maps to OTHER, which has no handler,
			// so it goes down the uncompressed branch.
			final FabricCacheHandler<K, V> fabricCacheHandler = getFabricCacheHandler(getFabricCacheEntryType(value));
			if (fabricCacheHandler != null) {
				LOGGER.D().debugLog(Logger.T, "Fabric cache handler created and trying to compress and insert value to cache.");
				fabricCacheHandler.compressAndInsertIntoCache(key, value, cacheExpiryInSeconds);
				LOGGER.D().debugLog(Logger.T, "Inserted compressed value to cache.");
			} else {
				LOGGER.D().debugLog(Logger.T, "Fabric cache handler is null and trying to insert uncompressed value to cache.");
				insertIntoCache(key, value, cacheExpiryInSeconds);
				LOGGER.D().debugLog(Logger.T, "Inserted uncompressed value to cache.");
			}
		} catch (final Exception e) {
			// Any failure in type detection or in the handler's compressed write is swallowed
			// here, and the value is stored uncompressed instead. Only an exception from this
			// plain put reaches the caller.
			LOGGER.E().errorLog(Logger.T, "Error occurred while compressing and inserting value to cache.", e);
			insertIntoCache(key, value, cacheExpiryInSeconds);
		}
	}

	@Override
	public V retrieveFromCache(final K key) {
		final FabricCacheEntry<K, V> fabricCacheEntry = jcache.get(key);
    if (fabricCacheEntry == null) {
      LOGGER.D().debugLog(Logger.T, "Value not found in cache with key: {}", key + "");
    } else {
      // Expired entries are removed at read time and reported as a miss, just as an absent key is.
      if (fabricCacheEntry.isExpired()) {
        LOGGER.D().debugLog(Logger.T, "Value is expired for key : {} removing it from cache", key);
        jcache.remove(key);
      } else {
        return fabricCacheEntry.getValue();
      }
    }
    return null;
  }

	@SuppressWarnings("unchecked")
	@Override
	public V retrieveFromCacheAndDecompress(final K key) {
		V value = retrieveFromCache(key);
		// Only byte array values are decompressed; a String, Map or other value, and a miss
		// (null), are returned unchanged.
		if (value instanceof byte[]) {
			LOGGER.D().debugLog(Logger.T, "Retrived value is instance of byte array.");
			try {
				byte[] decompressedValue = CompressDecompressUtil.decompress((byte[]) value);
				// The entry is read again to learn its stored type; an entry removed between the
				// two reads is a miss.
				FabricCacheEntry<K, V> fabricCacheEntry = jcache.get(key);
				if (fabricCacheEntry == null) {
					return null;
				}
				// The handler is chosen from the type recorded in the entry, not from the byte
				// array just read. When no handler matches, the compressed bytes from the first
				// read are returned.
				FabricCacheHandler<K, V> handler = getFabricCacheHandler(fabricCacheEntry.getFabricCacheEntryType());
				value = handler != null ? handler.getValueWithProperType(decompressedValue) : value;
			} catch (final Exception e) {
				// On any failure the value from the first read, still compressed, is returned
				// rather than null.
				LOGGER.W().warnLog(Logger.T, "Error occurred while converting value to specific type and decompressing.", e);
			}
		}
		return value;
	}

	@Override
	public boolean removeFromCache(final K key) {
		LOGGER.D().debugLog(Logger.T, "Removing entry from cache with key {}", key + "");
		// Returns the JCache result: true only when a mapping for the key was present and removed.
		return jcache.remove(key);
	}
	
	@Override
	public Cache<K, FabricCacheEntry<K, V>> getJCache() {
		return this.jcache;
	}

	@SuppressWarnings("unchecked")
	private FabricCacheEntryType getFabricCacheEntryType(final V value) {
		final FabricCacheEntryType fabricCacheEntryType;
		// The checks run in this order; a null value matches none of them and becomes OTHER.
		if (value instanceof byte[]) {
			LOGGER.D().debugLog(Logger.T, "Value is instance of byte array.");
			fabricCacheEntryType = FabricCacheEntryType.BYTE_ARRAY;
		} else if (value instanceof String) {
			LOGGER.D().debugLog(Logger.T, "Value is instance of String.");
			fabricCacheEntryType = FabricCacheEntryType.STRING;
		} else if (value instanceof Map) {
      LOGGER.D().debugLog(Logger.T, "Value is instance of map.");
      fabricCacheEntryType = FabricCacheEntryType.MAP;
    } else {
			LOGGER.D().debugLog(Logger.T, "Value is not instance of byte array.");
			fabricCacheEntryType = FabricCacheEntryType.OTHER;
		}
		return fabricCacheEntryType;
	}

	/**
	 * Builds a new handler on every call. OTHER and null yield null, which both callers treat as a
	 * signal to store or return the value uncompressed.
	 */
	private FabricCacheHandler<K, V> getFabricCacheHandler(final FabricCacheEntryType fabricCacheEntryType) {
		if (fabricCacheEntryType == FabricCacheEntryType.STRING) {
			return new StringFabricCacheHandler<K, V>(jcache);
		} else if (fabricCacheEntryType == FabricCacheEntryType.BYTE_ARRAY) {
			return new ByteArrayFabricCacheHandler<K, V>(jcache);
		} 
		else if(fabricCacheEntryType == FabricCacheEntryType.MAP) {
			return new MapFabricCacheHandler<K, V>(jcache);
		}
		return null;
	}
}
