/*
 * Checks that the compressing insert path of the Ehcache-backed FabricCache round-trips three
 * values: a long accented string, its UTF-16 bytes, and a map, the map with an explicit per-entry
 * expiry. Each value goes in through compressAndInsertIntoCache. It is then inspected raw through
 * getJCache to confirm it is stored as a byte array tagged with the matching FabricCacheEntryType.
 * Finally it is read back through retrieveFromCacheAndDecompress and compared with the original.
 */
package com.wellato.mobilefabric.cache;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.mobilefabric.cache.director.CacheDirectorBuilder;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FabricCacheImplTest {

    @Test
    void compressedStringBytesAndMapComeBackAsTheyWent() {
        // The cache expiry is 3600 / 4 = 900 seconds, far longer than the test runs, so no entry
        // can expire before it is read back.
        FabricCache<String, Object> cache = new CacheDirectorBuilder().with(FabricCacheImplTest.class.getClassLoader())
                .withProperty("cacheName", "C2_EHCACHE")
                .withProperty("cacheType", FabricCacheProvider.EHCACHE.toString())
                .withProperty("cacheExpiry", Integer.toString(3600 / 4))
                .withProperty("cacheSize", "100")
                .build().getCache();
        // The 16-character phrase repeated 50 times gives 800 characters of highly repetitive text
        // with non-ASCII letters.
        String text = "ünïcode payload ".repeat(50);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_16);
        Map<String, Object> map = new HashMap<>(Map.of("id", 7, "roles", List.of("admin", "user")));

        cache.compressAndInsertIntoCache("text", text);
        cache.compressAndInsertIntoCache("bytes", bytes);
        cache.compressAndInsertIntoCache("map", map, 60);

        assertStoredCompressed(cache, "text", FabricCacheEntryType.STRING);
        assertStoredCompressed(cache, "bytes", FabricCacheEntryType.BYTE_ARRAY);
        assertStoredCompressed(cache, "map", FabricCacheEntryType.MAP);
        assertEquals(text, cache.retrieveFromCacheAndDecompress("text"));
        assertArrayEquals(bytes, (byte[]) cache.retrieveFromCacheAndDecompress("bytes"));
        assertEquals(map, cache.retrieveFromCacheAndDecompress("map"));
    }

    /**
     * Reads the stored entry directly, bypassing decompression, so it sees the value as the cache
     * actually holds it.
     */
    private static void assertStoredCompressed(FabricCache<String, Object> cache, String key, FabricCacheEntryType type) {
        FabricCacheEntry<String, Object> entry = cache.getJCache().get(key);
        assertEquals(type, entry.getFabricCacheEntryType());
        assertTrue(entry.getValue() instanceof byte[], key);
    }
}
