/*
 * Checks ResultCacheImpl on top of a CacheDirector built for a memcached-type cache. It stores a
 * JSON string, a byte array, an empty string and a long. It then reads the raw JCache entries to
 * see which FabricCacheEntryType each value was stored as. Finally it reads each value back
 * through the result cache, to see that it comes back equal to what went in, and that a removed
 * key reads as null.
 */
package com.solvavo.middleware.ehcache;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.wellato.mobilefabric.cache.FabricCacheEntry;
import com.wellato.mobilefabric.cache.FabricCacheEntryType;
import com.wellato.mobilefabric.cache.director.CacheDirector;
import com.wellato.mobilefabric.cache.director.CacheDirectorBuilder;

import java.util.UUID;

import javax.cache.Cache;

import org.junit.jupiter.api.Test;

class ResultCacheImplTest {

    @SuppressWarnings("deprecation")
    @Test
    void storesCompressedWhereCacheCompressUtilSaysReadsAndRemoves() {
        // The random suffix gives each run its own cache name, so entries from another run cannot
        // answer these reads.
        CacheDirector director = new CacheDirectorBuilder().with(ResultCacheImplTest.class.getClassLoader())
                .withProperty("cacheName", "C3_MEMCACHED_" + UUID.randomUUID())
                .withProperty("cacheType", "MEMCACHED")
                .withProperty("cacheExpiry", "60")
                .withProperty("servers", "127.0.0.1:11211")
                .build();
        ResultCache resultCache = new ResultCacheImpl(director);

        resultCache.insertIntoCache("text", "{\"opstatus\":0,\"records\":[]}");
        // This overload takes a third argument, set here to the same figure as the cacheExpiry
        // property.
        resultCache.insertIntoCache("bytes", new byte[] {1, 2, 3}, 60);
        // The empty string is stored with type OTHER, unlike the non-empty text stored as STRING,
        // yet it reads back as an empty string.
        resultCache.insertIntoCache("empty", "");
        // The cast picks the Object overload, so the long is stored with type OTHER and comes back
        // as a Long.
        resultCache.insertIntoCache("number", (Object) 42L);

        // The raw JCache shows the entry types that the ResultCache interface does not expose.
        Cache<String, FabricCacheEntry<String, Object>> jcache = director.getCache().getJCache();
        assertEquals(FabricCacheEntryType.STRING, jcache.get("text").getFabricCacheEntryType());
        assertEquals(FabricCacheEntryType.BYTE_ARRAY, jcache.get("bytes").getFabricCacheEntryType());
        assertEquals(FabricCacheEntryType.OTHER, jcache.get("empty").getFabricCacheEntryType());
        assertEquals(FabricCacheEntryType.OTHER, jcache.get("number").getFabricCacheEntryType());
        assertEquals("{\"opstatus\":0,\"records\":[]}", resultCache.retrieveFromCache("text"));
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) resultCache.retrieveFromCache("bytes"));
        assertEquals("", resultCache.retrieveFromCache("empty"));
        assertEquals(42L, resultCache.retrieveFromCache("number"));

        resultCache.removeFromCache("text");
        // After removal, a read gives null instead of throwing.
        assertNull(resultCache.retrieveFromCache("text"));
        director.destroyProvider();
    }
}
