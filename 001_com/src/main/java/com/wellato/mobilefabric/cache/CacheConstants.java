/*
 * String keys and defaults for cache configuration. It holds property names read from
 * configuration maps and provider names taken from FabricCacheProvider constant names. It also
 * holds JCache provider class names and Redis connection property keys. The Redis defaults are
 * numeric strings that CacheUtils parses with Integer.parseInt, so they must stay parseable.
 */
package com.wellato.mobilefabric.cache;

public final class CacheConstants {

	public static final String CACHE_TYPE = "cacheType";
	public static final String CACHE_URL = "servers";
	public static final String CACHE_NAME = "cacheName";
	public static final String CACHE_IMPL_CLASS = "cacheImplementationClass";
	public static final String CACHE_SIZE = "cacheSize";

	/**
	 * Values equal the enum constant names, so renaming a FabricCacheProvider constant changes
	 * these strings.
	 */
	public static final String REDIS = FabricCacheProvider.REDIS.name();
	public static final String MEMCACHED = FabricCacheProvider.MEMCACHED.name();
	public static final String EHCACHE = FabricCacheProvider.EHCACHE.name();

	public static final String NOOP = FabricCacheProvider.NOOP.name();
	public static final String CUSTOM = FabricCacheProvider.CUSTOM.name();

	public static final String ERROR_WHILE_GETTING_CACHE = "Error while getting cache";

	// provider impl class.
	public static final String REDIS_PROVIDER_IMPL = "org.redisson.jcache.JCachingProvider";
	public static final String MEMCACHED_PROVIDER_IMPL = "org.memcached.jcache.MemcachedCachingProvider";
	public static final String EHCACHE_PROVIDER_IMPL = "org.ehcache.jsr107.EhcacheCachingProvider";

	public static final String CACHE_EXPIRY = "cacheExpiry";
	public static final String COMMA = ",";
	/**
	 * Declared as Object, so it can only go where an Object is accepted, such as a map lookup key.
	 */
	public static final Object REDIS_MODE = "REDIS_CACHE_MODE";
	/**
	 * CacheUtils.addCacheNodes matches these modes exactly and case-sensitively; any other
	 * non-blank mode configures a single server.
	 */
	public static final String CLUSTER = "CLUSTER";
	public static final String SENTINEL = "SENTINEL";
	/**
	 * A node address starting with neither prefix has REDIS_PREFIX prepended by
	 * CacheUtils.getFullyQualifiedRedisURL.
	 */
	public static final String REDIS_PREFIX = "redis://";
	public static final String SECURE_REDIS_PREFIX = "rediss://";

	/*
	 * Suffix for the Memcached provider property
	 * org.memcached.jcache.MemcachedCachingProvider.useSharedClientConnection;
	 * setting it to false creates a separate Memcached client object for each
	 * cache instance.
	 */
	public static final String MEMCACHED_USE_SHARED_CLIENT_CONNECTION = ".useSharedClientConnection";

	public static final String MEMCACHED_MAX_SIZE = "maximumSize";
	public static final String MEMCACHED_MAX_SIZE_DEFAULT = "1000000";

	/***********************************************************************************************
	 *                            Redis Properties
	 ***********************************************************************************************/
	public static final String REDIS_PASSWORD = "REDIS_PASSWORD";
	public static final String REDIS_USERNAME = "REDIS_USERNAME";

	public static final String REDIS_SENTINEL_MASTER_NAME = "REDIS_SENTINEL_MASTER_NAME";
	public static final String REDIS_CONNECTION_MINIMUM_IDLE_SIZE = "REDIS_CONNECTION_MINIMUM_IDLE_SIZE";
	public static final String REDIS_SUBSCRIPTION_CONNECTION_MINIMUM_IDLE_SIZE = "REDIS_SUBSCRIPTION_CONNECTION_MINIMUM_IDLE_SIZE";
	public static final String REDIS_SUBSCRIPTION_CONNECTION_POOL_SIZE = "REDIS_SUBSCRIPTION_CONNECTION_POOL_SIZE";
	public static final String REDIS_SINGLE_NODE_CONNECTION_POOL_SIZE = "REDIS_SINGLE_NODE_CONNECTION_POOL_SIZE";
	public static final String REDIS_CONNECTION_POOL_SIZE = "REDIS_CONNECTION_POOL_SIZE";
	public static final String REDIS_MASTER_CONNECTION_POOL_SIZE = "REDIS_MASTER_CONNECTION_POOL_SIZE";
	public static final String REDIS_SLAVE_CONNECTION_POOL_SIZE = "REDIS_SLAVE_NODE_CONNECTION_POOL_SIZE";
	public static final String REDIS_CONNECTION_TIMEOUT = "REDIS_CONNECTION_TIMEOUT";
	/**
	 * Default minimum idle connection count, applied to single servers and to replica nodes in
	 * cluster and sentinel modes.
	 */
	public static final String FIVE = "5";
	public static final String REDIS_IDLE_CONNECTION_TIMEOUT_IN_MILLISECONDS = "REDIS_IDLE_CONNECTION_TIMEOUT_IN_MILLISECONDS";
	/**
	 * Used in milliseconds as the default for both the connect timeout and the idle connection
	 * timeout.
	 */
	public static final String TEN_SECONDS = "10000";
	/**
	 * Default for the single-server, master and replica connection pool sizes.
	 */
	public static final String DEFAULT_POOL_SIZE = "64";

	private CacheConstants() {

	}
}
