/*
 * Hands out named caches that share one memcached client, opened on first createCache, and gives
 * each cache the creation expiry from its configuration; close closes every cache and shuts the
 * client down, and the CacheManager methods not needed here throw UnsupportedOperationException.
 */
package org.memcached.jcache;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.cache.Cache;
import javax.cache.CacheException;
import javax.cache.CacheManager;
import javax.cache.configuration.CompleteConfiguration;
import javax.cache.configuration.Configuration;
import javax.cache.expiry.Duration;
import javax.cache.spi.CachingProvider;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.MemcachedClient;

/**
 * Stands in for the cache manager of the memcached JCache provider (see MemcachedCachingProvider).
 * Its caches share the manager's one memcached client (the cache director always sets
 * "<cacheName>.useSharedClientConnection" to true).
 */
class MemcachedCacheManager implements CacheManager {

    private final MemcachedCachingProvider cachingProvider;
    private final URI uri;
    private final Properties properties;
    private final Map<String, MemcachedCache<?, ?>> caches = new ConcurrentHashMap<>();
    private MemcachedClient sharedClient;
    private volatile boolean closed;

    MemcachedCacheManager(MemcachedCachingProvider cachingProvider, URI uri, Properties properties) {
        this.cachingProvider = cachingProvider;
        this.uri = uri;
        this.properties = properties;
    }

    @Override
    public synchronized <K, V, C extends Configuration<K, V>> Cache<K, V> createCache(String cacheName, C configuration) {
        if (caches.containsKey(cacheName)) {
            throw new CacheException("Cache " + cacheName + " already exists");
        }
        MemcachedCache<K, V> cache = new MemcachedCache<>(this, cacheName, getSharedClient(),
                getExpiryInSeconds(configuration));
        caches.put(cacheName, cache);
        return cache;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <K, V> Cache<K, V> getCache(String cacheName) {
        return (Cache<K, V>) caches.get(cacheName);
    }

    @Override
    public synchronized void destroyCache(String cacheName) {
        MemcachedCache<?, ?> cache = caches.remove(cacheName);
        if (cache != null) {
            cache.close();
        }
    }

    @Override
    public synchronized void close() {
        caches.values().forEach(Cache::close);
        caches.clear();
        if (sharedClient != null) {
            sharedClient.shutdown();
            sharedClient = null;
        }
        closed = true;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public CachingProvider getCachingProvider() {
        return cachingProvider;
    }

    @Override
    public URI getURI() {
        return uri;
    }

    @Override
    public Properties getProperties() {
        return properties;
    }

    private MemcachedClient getSharedClient() {
        if (sharedClient == null) {
            try {
                sharedClient = new MemcachedClient(AddrUtil.getAddresses(properties.getProperty("servers")));
            } catch (IOException e) {
                throw new CacheException("Cannot connect to memcached at " + properties.getProperty("servers"), e);
            }
        }
        return sharedClient;
    }

    /**
     * The creation expiry of the configuration in whole seconds; 0 (never expires) when it has none.
     */
    private static int getExpiryInSeconds(Configuration<?, ?> configuration) {
        if (!(configuration instanceof CompleteConfiguration)) {
            return 0;
        }
        Duration duration = ((CompleteConfiguration<?, ?>) configuration).getExpiryPolicyFactory().create()
                .getExpiryForCreation();
        return duration == null || duration.isEternal() ? 0
                : (int) duration.getTimeUnit().toSeconds(duration.getDurationAmount());
    }

    @Override
    public ClassLoader getClassLoader() {
        throw new UnsupportedOperationException();
    }

    @Override
    public <K, V> Cache<K, V> getCache(String cacheName, Class<K> keyType, Class<V> valueType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterable<String> getCacheNames() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void enableManagement(String cacheName, boolean enabled) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void enableStatistics(String cacheName, boolean enabled) {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> T unwrap(Class<T> clazz) {
        throw new UnsupportedOperationException();
    }
}
