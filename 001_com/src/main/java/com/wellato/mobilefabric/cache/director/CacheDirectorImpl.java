/*
 * Turns a property map into a ready FabricCache. The "cacheType" property selects a provider
 * entry, which supplies both the JCache provider class and the adapter that creates the named
 * cache. The cache is built lazily on the first getCache call and kept in a field. destroyCache
 * and destroyProvider clear that field, so the next getCache builds the cache again. Every method
 * that touches the field is synchronized on this instance.
 */
package com.wellato.mobilefabric.cache.director;

import com.wellato.mobilefabric.cache.CacheException;
import com.wellato.mobilefabric.cache.CacheUtils;
import com.wellato.mobilefabric.cache.FabricCache;
import com.wellato.mobilefabric.cache.FabricCacheImpl;
import com.wellato.mobilefabric.cache.FabricCacheProvider;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.Map;

import javax.cache.CacheManager;
import javax.cache.Caching;
import javax.cache.spi.CachingProvider;

import org.apache.commons.lang3.StringUtils;

class CacheDirectorImpl implements CacheDirector {

	private static final Logger LOGGER = Logger.getLogger(CacheDirectorImpl.class);

	private final Map<String, String> propertiesMap;
	private final ClassLoader classLoader;
	private final FabricCacheProvider cacheType;
	private FabricCache<String, Object> cache;

	CacheDirectorImpl(final ClassLoader classLoader, final Map<String, String> properties) {
		this.classLoader = classLoader;
		this.propertiesMap = properties;
		// The value must be the exact name of a FabricCacheProvider constant, since Enum.valueOf
		// throws for any other name or a missing key.
		FabricCacheProvider cacheEnum = FabricCacheProvider.valueOf(properties.get("cacheType"));
		this.cacheType = (cacheEnum == null) ? FabricCacheProvider.CUSTOM : cacheEnum;
	}

	@Override
	public CachingProvider getCacheProvider() {
		return Caching.getCachingProvider(getCacheProviderClass(), classLoader);
	}

	@Override
	public CacheManager getCacheManager() {
		return getCacheProvider().getCacheManager(
				getCacheProvider().getDefaultURI(), classLoader, CacheUtils.convertMapToProperties(propertiesMap));
	}

	@Override
	public synchronized FabricCache<String, Object> getCache() throws CacheException {
		if (cache == null) {
			initCache();
		}
		return cache;
	}

	@Override
	public synchronized void destroyCache(final String cacheName) {
		// The field is cleared before the cache is destroyed, so even if destroyCache throws, the
		// next getCache builds a fresh cache.
		this.cache = null;
		getCacheManager().destroyCache(cacheName);
	}

	@Override
	public synchronized void destroyProvider() {
		this.cache = null;
		try {
			getCacheProvider().close();
		} catch (final Exception e) {
			LOGGER.E().errorLog(Logger.T, "Error while destroying provider", e);
		}
	}

	private String getCacheProviderClass() {
		// The provider's own class name wins when it is non-blank; otherwise the
		// "cacheImplementationClass" property names the JCache provider.
		return StringUtils.isNotBlank(cacheType.getCacheImplClass()) ? cacheType.getCacheImplClass()
				: propertiesMap.get("cacheImplementationClass");
	}

	private synchronized void initCache() {
		if (cache == null) {
			try {
				this.cache = new FabricCacheImpl<String, Object>(
						cacheType.getCacheAdapter().getCache(getCacheManager(), propertiesMap));
			} catch (final Exception e) {
				LOGGER.E().errorLog(Logger.T, "Exception during initCache", e);
				throw new CacheException("Error while getting cache");
			}
		}
	}

}
