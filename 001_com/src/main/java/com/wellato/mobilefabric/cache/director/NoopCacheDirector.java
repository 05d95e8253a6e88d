package com.wellato.mobilefabric.cache.director;

import com.wellato.mobilefabric.cache.CacheException;
import com.wellato.mobilefabric.cache.FabricCache;
import com.wellato.mobilefabric.cache.FabricCacheEntry;

import javax.cache.Cache;
import javax.cache.CacheManager;
import javax.cache.spi.CachingProvider;

/**
 * Director for the NOOP type: it caches nothing and has no JCache provider or manager behind it.
 */
class NoopCacheDirector implements CacheDirector {
	private static final String UNSUPPORTED_MESSAGE = "Not supported for NOOP cache type.";

	private final FabricCache<String, Object> cache;

	NoopCacheDirector() {
		this.cache = new NoopFabricCache();
	}

	@Override
	public FabricCache<String, Object> getCache() throws CacheException {
	  // The same stateless instance is returned every time.
	  return this.cache;
	}

	@Override
  public CachingProvider getCacheProvider() {
    throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
  }

	@Override
	public CacheManager getCacheManager() {
		throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
	}

	@Override
	public void destroyCache(final String cacheName) {
	  // In case of NOOP caches nothing needs to be destroyed
	}
	
	@Override
	public void destroyProvider() {
	  // In case of NOOP caches nothing needs to be destroyed
	}
	
  /**
   * Writes are discarded and every read is a miss, so callers must treat null as the normal
   * result.
   */
  static class NoopFabricCache implements FabricCache<String, Object> {

    @Override
    public void insertIntoCache(final String key, final Object value, final int cacheExpiryInSeconds) {
      // In case of NOOP caches nothing needs to be implemented
    }

    @Override
    public void compressAndInsertIntoCache(final String key, final Object value, final int cacheExpiryInSeconds) {
      // In case of NOOP caches nothing needs to be implemented
    }

    @Override
    public Object retrieveFromCache(final String key) {
      return null;
    }

    @Override
    public Object retrieveFromCacheAndDecompress(final String key) {
      return null;
    }

    @Override
    public boolean removeFromCache(final String key) {
      // Nothing is ever stored, so removal always reports false.
      return false;
    }

    @Override
    public Cache<String, FabricCacheEntry<String, Object>> getJCache() {
      // Callers that reach for the raw JCache must handle this exception for the NOOP type.
      throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
    }
  }
}
