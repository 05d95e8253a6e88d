/*
 * Backs get, put and remove with blocking memcached requests: a failed store, a failed request or
 * a thread interrupt becomes a CacheException, and every other Cache method throws
 * UnsupportedOperationException.
 */
package org.memcached.jcache;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.cache.Cache;
import javax.cache.CacheException;
import javax.cache.CacheManager;
import javax.cache.configuration.CacheEntryListenerConfiguration;
import javax.cache.configuration.Configuration;
import javax.cache.integration.CompletionListener;
import javax.cache.processor.EntryProcessor;
import javax.cache.processor.EntryProcessorResult;

import net.spy.memcached.MemcachedClient;

/**
 * Stands in for a cache of the memcached JCache provider (see MemcachedCachingProvider): get, put
 * and remove go to memcached under the key "<cacheName>:<key>", each put with the creation expiry of
 * the cache's configuration. Values travel through spymemcached's serializing transcoder.
 */
class MemcachedCache<K, V> implements Cache<K, V> {

    /**
     * Memcached reads an expiry above 30 days as an absolute Unix time.
     */
    private static final int MAX_RELATIVE_EXPIRY_IN_SECONDS = 30 * 24 * 60 * 60;

    private final MemcachedCacheManager cacheManager;
    private final String name;
    private final MemcachedClient client;
    private final int expiryInSeconds;
    private volatile boolean closed;

    MemcachedCache(MemcachedCacheManager cacheManager, String name, MemcachedClient client, int expiryInSeconds) {
        this.cacheManager = cacheManager;
        this.name = name;
        this.client = client;
        this.expiryInSeconds = expiryInSeconds;
    }

    @SuppressWarnings("unchecked")
    @Override
    public V get(K key) {
        return (V) client.get(memcachedKey(key));
    }

    @Override
    public void put(K key, V value) {
        int expiry = expiryInSeconds > MAX_RELATIVE_EXPIRY_IN_SECONDS
                ? (int) (TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + expiryInSeconds)
                : expiryInSeconds;
        if (!await(client.set(memcachedKey(key), expiry, value))) {
            throw new CacheException("memcached did not store " + memcachedKey(key));
        }
    }

    @Override
    public boolean remove(K key) {
        return await(client.delete(memcachedKey(key)));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public CacheManager getCacheManager() {
        return cacheManager;
    }

    @Override
    public void close() {
        // Only sets a flag, so get, put and remove keep working after close; the JCache Cache
        // contract has operations on a closed cache throw IllegalStateException.
        closed = true;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    private String memcachedKey(K key) {
        return name + ":" + key;
    }

    private static Boolean await(Future<Boolean> operation) {
        try {
            return operation.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CacheException(e);
        } catch (ExecutionException e) {
            throw new CacheException(e.getCause());
        }
    }

    @Override
    public Map<K, V> getAll(Set<? extends K> keys) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean containsKey(K key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void loadAll(Set<? extends K> keys, boolean replaceExistingValues, CompletionListener completionListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public V getAndPut(K key, V value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean putIfAbsent(K key, V value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean remove(K key, V oldValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public V getAndRemove(K key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean replace(K key, V oldValue, V newValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean replace(K key, V value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public V getAndReplace(K key, V value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeAll(Set<? extends K> keys) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeAll() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public <C extends Configuration<K, V>> C getConfiguration(Class<C> clazz) {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> T invoke(K key, EntryProcessor<K, V, T> entryProcessor, Object... arguments) {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> Map<K, EntryProcessorResult<T>> invokeAll(Set<? extends K> keys,
            EntryProcessor<K, V, T> entryProcessor, Object... arguments) {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> T unwrap(Class<T> clazz) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void registerCacheEntryListener(CacheEntryListenerConfiguration<K, V> cacheEntryListenerConfiguration) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deregisterCacheEntryListener(CacheEntryListenerConfiguration<K, V> cacheEntryListenerConfiguration) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator<Entry<K, V>> iterator() {
        throw new UnsupportedOperationException();
    }
}
