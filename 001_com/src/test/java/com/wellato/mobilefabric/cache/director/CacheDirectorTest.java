/*
 * Exercises CacheDirector, as built by CacheDirectorBuilder, across its backends. These are
 * Ehcache in process, Redis and Memcached at their local default ports, NOOP, a CUSTOM type naming
 * a JCache provider class, and an unknown type. The main test depends on timing: every backend's
 * cache is opened first, entries are written, then two sleeps compare per-entry expiry with the
 * cache-wide expiry. Each cache name carries a random UUID, so every run gets a fresh cache name
 * on the shared Redis and Memcached servers.
 */
package com.wellato.mobilefabric.cache.director;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.mobilefabric.cache.FabricCache;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class CacheDirectorTest {

    /**
     * Builds a director with a 5-second cacheExpiry. The servers property is set only when
     * non-null; the Ehcache case passes null.
     */
    private static CacheDirector build(String cacheType, String servers) {
        CacheDirectorBuilder builder = new CacheDirectorBuilder().with(CacheDirectorTest.class.getClassLoader())
                .withProperty("cacheName", "C1_" + cacheType + "_" + UUID.randomUUID())
                .withProperty("cacheType", cacheType)
                .withProperty("cacheExpiry", "5");
        return servers == null ? builder.build() : builder.withProperty("servers", servers).build();
    }

    @Test
    void eachBackendInsertsReadsRemovesAndExpires() throws Exception {
        Map<String, CacheDirector> directors = new LinkedHashMap<>();
        directors.put("EHCACHE", build("EHCACHE", null));
        directors.put("REDIS", build("REDIS", "127.0.0.1:6379"));
        directors.put("MEMCACHED", build("MEMCACHED", "127.0.0.1:11211"));
        Map<String, Object> map = new HashMap<>(Map.of("id", 7, "name", "alice"));
        directors.values().forEach(CacheDirector::getCache); // connects first, so the clocks below start together

        for (Map.Entry<String, CacheDirector> director : directors.entrySet()) {
            FabricCache<String, Object> cache = director.getValue().getCache();
            cache.insertIntoCache("text", "value");
            cache.insertIntoCache("number", 42);
            cache.insertIntoCache("map", map);
            // This key's own expiry of 1 second is shorter than the 5-second cacheExpiry, so only
            // this key should vanish at the first check.
            cache.insertIntoCache("short", "gone after a second", 1);
            assertEquals("value", cache.retrieveFromCache("text"), director.getKey());
            assertEquals(42, cache.retrieveFromCache("number"), director.getKey());
            assertEquals(map, cache.retrieveFromCache("map"), director.getKey());
            assertTrue(cache.removeFromCache("number"), director.getKey());
            assertNull(cache.retrieveFromCache("number"), director.getKey());
            // A second remove of the same key must report false, so removeFromCache returns
            // whether a key was actually present.
            assertFalse(cache.removeFromCache("number"), director.getKey());
        }
        // The entry's own expiry (1 s) has passed, the cache's expiry (cacheExpiry 5 s) not yet.
        Thread.sleep(1500);
        for (Map.Entry<String, CacheDirector> director : directors.entrySet()) {
            assertNull(director.getValue().getCache().retrieveFromCache("short"), director.getKey());
            assertEquals("value", director.getValue().getCache().retrieveFromCache("text"), director.getKey());
        }
        // The two sleeps total 1.5 s + 4 s = 5.5 s since the inserts, past the 5-second
        // cacheExpiry, so entries without their own expiry must be gone too.
        Thread.sleep(4000);
        for (Map.Entry<String, CacheDirector> director : directors.entrySet()) {
            assertNull(director.getValue().getCache().retrieveFromCache("text"), director.getKey());
            assertNull(director.getValue().getCache().retrieveFromCache("map"), director.getKey());
            // The provider is destroyed only after that backend's last read.
            director.getValue().destroyProvider();
        }
    }

    @Test
    void noopStoresNothing() {
        // NOOP is built with neither a cache name nor a class loader; it must keep nothing and
        // report no removal.
        FabricCache<String, Object> cache = new CacheDirectorBuilder().withProperty("cacheType", "NOOP").build()
                .getCache();
        cache.insertIntoCache("key", "value");
        assertNull(cache.retrieveFromCache("key"));
        assertFalse(cache.removeFromCache("key"));
    }

    @Test
    void customLoadsTheNamedProvider() {
        CacheDirector director = new CacheDirectorBuilder()
                .withProperty("cacheName", "C1_CUSTOM")
                .withProperty("cacheType", "CUSTOM")
                .withProperty("cacheImplementationClass", "org.ehcache.jsr107.EhcacheCachingProvider")
                .withProperty("cacheExpiry", "60")
                .build();
        // CUSTOM instantiates the class named by cacheImplementationClass as the cache provider;
        // here that is Ehcache's JSR-107 provider.
        assertEquals("org.ehcache.jsr107.EhcacheCachingProvider", director.getCacheProvider().getClass().getName());
        director.getCache().insertIntoCache("key", "value");
        assertEquals("value", director.getCache().retrieveFromCache("key"));
    }

    @Test
    void unknownCacheTypeIsRejectedByName() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> new CacheDirectorBuilder().withProperty("cacheType", "HAZELCAST").build());
        // The rejection message is expected to end with the qualified constant name
        // FabricCacheProvider.HAZELCAST.
        assertTrue(e.getMessage().endsWith("FabricCacheProvider.HAZELCAST"), e.getMessage());
    }
}
