package com.solvavo.middleware.ehcache;

/**
 * The middleware's result cache: values kept by id, each with an optional expiry in seconds.
 */
public interface ResultCache
{

    /**
     * Prefer the String or byte[] overloads; the Object forms are deprecated.
     */
    @Deprecated
    void insertIntoCache(String id, Object contextData);

    @Deprecated
    void insertIntoCache(String id, Object contextData, int cacheExpiryInSeconds);

    void insertIntoCache(String id, String contextData);

    void insertIntoCache(String id, String contextData, int cacheExpiryInSeconds);

    void insertIntoCache(String id, byte[] contextData);

    void insertIntoCache(String id, byte[] contextData, int cacheExpiryInSeconds);

    /**
     * Returns Object because String, byte[] and Object values share the cache; cast by what was
     * stored.
     */
    Object retrieveFromCache(String id);

    void removeFromCache(String id);

}
