package org.memcached.jcache;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.cache.CacheManager;
import javax.cache.configuration.OptionalFeature;
import javax.cache.spi.CachingProvider;

/**
 * Stands in for the memcached JCache provider that CacheConstants.MEMCACHED_PROVIDER_IMPL names
 * (org.memcached.jcache.MemcachedCachingProvider), which no registry serves. It holds what the cache
 * director and MemcachedCacheAdapter call: the default URI, one cache manager per URI and close. The
 * caches hand on to spymemcached against the memcached servers named by the "servers" property.
 */
public class MemcachedCachingProvider implements CachingProvider {

    private static final URI DEFAULT_URI = URI.create(MemcachedCachingProvider.class.getName());

    private final Map<URI, MemcachedCacheManager> cacheManagers = new HashMap<>();

    @Override
    public synchronized CacheManager getCacheManager(URI uri, ClassLoader classLoader, Properties properties) {
        // A null uri is kept under its own key, whereas JCache uses getDefaultURI() for null.
        MemcachedCacheManager cacheManager = cacheManagers.get(uri);
        if (cacheManager == null || cacheManager.isClosed()) {
            cacheManager = new MemcachedCacheManager(this, uri, properties);
            cacheManagers.put(uri, cacheManager);
        }
        return cacheManager;
    }

    @Override
    public URI getDefaultURI() {
        return DEFAULT_URI;
    }

    @Override
    public synchronized void close() {
        cacheManagers.values().forEach(CacheManager::close);
        cacheManagers.clear();
    }

    @Override
    public ClassLoader getDefaultClassLoader() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Properties getDefaultProperties() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CacheManager getCacheManager(URI uri, ClassLoader classLoader) {
        throw new UnsupportedOperationException();
    }

    @Override
    public CacheManager getCacheManager() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void close(ClassLoader classLoader) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void close(URI uri, ClassLoader classLoader) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isSupported(OptionalFeature optionalFeature) {
        throw new UnsupportedOperationException();
    }
}
