/*
 * Wraps a cache obtained from a CacheDirector with a read/write lock, so lookups can run together
 * while inserts and removals run one at a time. Callers insert or remove by id, or retrieve by id.
 * Every operation asks the director for the current FabricCache and does nothing but log when it
 * gets null. Inserts first ask CacheCompressUtil whether the value needs compressing, then pass
 * the chosen cache call as a lambda to one helper that takes the write lock. Reads try the
 * decompressing lookup first and fall back to a plain lookup.
 */
package com.solvavo.middleware.ehcache;

import com.wellato.mobilefabric.cache.FabricCache;
import com.wellato.mobilefabric.cache.director.CacheDirector;
import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.utilities.CacheCompressUtil;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Consumer;

public class ResultCacheImpl implements ResultCache
{

    private static final Logger LOGGER = Logger.getLogger(ResultCache.class);

    /**
     * One lock per instance. Reads share its read side, while inserts and removals take its write
     * side exclusively. Separate ResultCacheImpl objects do not coordinate with each other.
     */
    private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();

    /**
     * Static holder filled only through setInstance; getInstance returns null until that has been
     * called.
     */
    private static ResultCacheImpl instance;

    /**
     * The director is asked for the cache on every call rather than once, so a null cache at one
     * moment does not stop later calls from working.
     */
    private CacheDirector director;

    public ResultCacheImpl(CacheDirector director)
    {
        super();
        this.director = director;
    }

    @Deprecated
    public static ResultCacheImpl getInstance()
    {
        return instance;
    }

    @Deprecated
    public static void setInstance(ResultCacheImpl resultCache)
    {
        ResultCacheImpl.instance = resultCache;
    }

    @Override
    @Deprecated
    public void insertIntoCache(String id, Object contextData)
    {
        insertIntoCacheCore(
                id,
                contextData);
    }

    @Override
    @Deprecated
    public void insertIntoCache(String id, Object contextData, int cacheExpiryInSeconds)
    {
        insertIntoCacheCore(
                id,
                contextData,
                cacheExpiryInSeconds);
    }

    @Override
    public Object retrieveFromCache(String id)
    {
        // Read lock only, so several retrievals can proceed at once. When the director has no
        // cache, null is returned without any lookup.
        try(CloseableLock readLock = new CloseableLock(readWriteLock.readLock(), "read"))
        {
            FabricCache<String, Object> cache = director.getCache();
            Object value = null;
            if (cache != null) {
                LOGGER.D().debugLog(Logger.T, "Retrieving from result cache with id : {}", id);
                try{
                    // The value could be a non compressed object. To handle this we are first trying to use the
                    // compression util methods. If we get an exception then try the normal way.
                    value = cache.retrieveFromCacheAndDecompress(id);
                }catch(MobileFabricRuntimeException e){
                    LOGGER.D().debugLog(Logger.T, "Decompressing the retrieved value failed.");
                    value = cache.retrieveFromCache(id);
                }
            } else {
                LOGGER.D().debugLog(Logger.T, "Retrieving from result cache failed");
            }
            return value;
        }
    }

    @Override
    public void removeFromCache(String id)
    {
        // The write lock keeps a removal from overlapping an insert or a retrieval that is holding
        // the lock.
        try(CloseableLock writeLock = new CloseableLock(readWriteLock.writeLock(), "remove"))
        {
            FabricCache<String, Object> cache = director.getCache(); 
            if (cache != null) {
                LOGGER.D().debugLog(Logger.T, "Removing from result cache with id : {}", id);
                cache.removeFromCache(id);
            } else {
                LOGGER.D().debugLog(Logger.T, "Removing from cache failed");
            }
        }
    }

    @Override
    public void insertIntoCache(String id, String contextData)
    {
        insertIntoCacheCore(
                id,
                contextData);
    }

    @Override
    public void insertIntoCache(String id, String contextData, int cacheExpiryInSeconds)
    {
        insertIntoCacheCore(
                id,
                contextData,
                cacheExpiryInSeconds);
    }

    @Override
    public void insertIntoCache(String id, byte[] contextData)
    {
        insertIntoCacheCore(
                id,
                contextData);
    }

    @Override
    public void insertIntoCache(String id, byte[] contextData, int cacheExpiryInSeconds)
    {
        insertIntoCacheCore(
                id,
                contextData,
                cacheExpiryInSeconds);
    }

    /**
     * Picks compressAndInsertIntoCache or insertIntoCache from CacheCompressUtil's verdict on the
     * value. The chosen call is wrapped as a Consumer so that locking and the null-cache check
     * live in a single helper.
     */
    private void insertIntoCacheCore(
            String id,
            Object contextData)
    {
        if (CacheCompressUtil.isCompressionRequired(contextData)) {
            LOGGER.D().debugLog(Logger.T, "Compression is required before inserting into cache.");
            insertIntoCacheCore(cache -> cache.compressAndInsertIntoCache(id, contextData), id);
        } else {
            LOGGER.D().debugLog(Logger.T, "Compression is not required before inserting into cache.");
            insertIntoCacheCore(cache -> cache.insertIntoCache(id, contextData), id);
        }
    }

    private void insertIntoCacheCore(
            String id,
            Object contextData,
            int cacheExpiryInSeconds)
    {
        if (CacheCompressUtil.isCompressionRequired(contextData)) {
            LOGGER.D().debugLog(Logger.T, "Compression is required before inserting into cache.");
            insertIntoCacheCore(cache -> cache.compressAndInsertIntoCache(id, contextData, cacheExpiryInSeconds), id);
        } else {
            LOGGER.D().debugLog(Logger.T, "Compression is not required before inserting into cache.");
            insertIntoCacheCore(cache -> cache.insertIntoCache(id, contextData, cacheExpiryInSeconds), id);
        }
    }

    /**
     * The only place inserts take the write lock. insertFunc runs only when the director returns a
     * non-null cache; otherwise nothing is stored and no exception is raised.
     */
    private void insertIntoCacheCore(
            Consumer<FabricCache<String, Object>> insertFunc,
            String id)
    {
        try(CloseableLock writeLock = new CloseableLock(readWriteLock.writeLock(), "insert"))
        {
            FabricCache<String, Object> cache = director.getCache();
            if (cache != null) {
                LOGGER.D().debugLog(Logger.T, "Inserting into the result cache with id : {}", id);
                insertFunc.accept(cache);
            } else {
                LOGGER.D().debugLog(Logger.T, "Inserting into result cache failed");
            }
        }
    }

    /**
     * Adapts a Lock to try-with-resources. The constructor attempts the lock with a bounded wait,
     * and close releases it.
     */
    private static class CloseableLock implements AutoCloseable
    {

        private static final int LOCK_TIMEOUT_IN_SECONDS = 30;

        private final Lock innerLock;

        /**
         * Stays false after a timeout or an interrupt, so close never unlocks a lock this object
         * did not take. ReentrantReadWriteLock throws IllegalMonitorStateException if a thread
         * unlocks a lock it does not hold.
         */
        private boolean lockAcquired;

        CloseableLock(Lock innerLock, String lockContext)
        {
            this.innerLock = innerLock;
            try
            {
                lockAcquired = innerLock.tryLock(
                        LOCK_TIMEOUT_IN_SECONDS,
                        TimeUnit.SECONDS);
                if (!lockAcquired)
                {
                    LOGGER.E().errorLog(Logger.T, "Lock on the cache timed out. Wait time: {} secs, operation: {}", LOCK_TIMEOUT_IN_SECONDS, lockContext);
                }
            }
            catch (InterruptedException ex)
            {
                LOGGER.E().errorLog(Logger.T, "Lock on the cache interrupted for operation: {}", lockContext);
                LOGGER.E().errorLog(Logger.T, "{}", ex);
                // Catching InterruptedException clears the thread's interrupt status, so it is set
                // again for code further up the stack.
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void close()
        {
            if (lockAcquired)
            {
                LOGGER.D().debugLog(Logger.T, "Releasing lock");
                innerLock.unlock();
            }
        }

    }

}
