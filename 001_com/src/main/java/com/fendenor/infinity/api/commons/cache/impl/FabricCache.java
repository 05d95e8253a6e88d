package com.fendenor.infinity.api.commons.cache.impl;

import com.solvavo.middleware.api.ServicesManagerHelper;
import com.solvavo.middleware.ehcache.ResultCache;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.fendenor.infinity.api.commons.cache.api.ICache;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.SerializationUtils;

/*
 * For Fabric Middleware's Cache Implementation
 */
class FabricCache implements ICache {

    /**
     * Single eagerly created instance shared by all callers.
     */
    private static final FabricCache FABRIC_CACHE = new FabricCache();

    /**
     * Returns the instance of Fabric's Cache Implementation
     *
     * @return Instance the instance of Fabric's Cache Implementation
     */
    public static FabricCache getInstance() {

        return FABRIC_CACHE;

    }

    /**
     * To add an object to the cache
     *
     * @param key  the key for the object to be added to the cache
     * @param t    the object to be stored in cache
     * @param time Time in milliseconds to store the value in cache; stored with a precision of whole seconds
     */
    @Override
    public <T extends Serializable> void add(String key, T t, long time) throws Exception {

        ResultCache resultCache = ServicesManagerHelper.getServicesManager().getResultCache();
        // Values are stored as serialized bytes and turned back into objects by get.
        byte[] value = SerializationUtils.serialize(t);
        // Conversion truncates: 1999 ms becomes 1 s and anything under 1000 ms becomes 0; values
        // beyond the int range wrap when cast.
        int timeInSec = (int)TimeUnit.MILLISECONDS.toSeconds(time);
        resultCache.insertIntoCache(key, value, timeInSec);

    }

    /**
     * To remove an object from the cache
     *
     * @param key the key for the object to be removed from the cache
     */
    @Override
    public void remove(String key) throws MiddlewareException {

        ResultCache resultCache = ServicesManagerHelper.getServicesManager().getResultCache();
        resultCache.removeFromCache(key);

    }

    /**
     * To fetch an object from the cache
     *
     * @param key the key for the object to be fetched from cache
     * @return the object stored in the cache, deserialized if it was stored as bytes; null otherwise
     */
    @Override
    public <T> T get(String key) throws Exception {

        ResultCache resultCache = ServicesManagerHelper.getServicesManager().getResultCache();
        Object retrievedVal = resultCache.retrieveFromCache(key);
        // Entries not stored as bytes are returned as they are, with an unchecked cast that fails
        // only where the caller uses the result.
        if (retrievedVal instanceof byte[]) {
            return SerializationUtils.<T>deserialize((byte[]) retrievedVal);
        }
        return (T)retrievedVal;

    }

    /**
     * Not supported for this cache
     */
    @Override
    public void clear() {

        throw new UnsupportedOperationException();

    }

    /**
     * Not supported for this cache.
     */
    @Override
    public long size() {

        throw new UnsupportedOperationException();

    }

}
