package com.wellato.mobilefabric.cache;

import com.wellato.mobilefabric.fendenor.Logger;

import java.util.Map;
import java.util.Properties;
import java.util.function.BiFunction;

import org.apache.commons.lang3.StringUtils;
import org.redisson.config.BaseConfig;
import org.redisson.config.BaseMasterSlaveServersConfig;
import org.redisson.config.ClusterServersConfig;
import org.redisson.config.Config;
import org.redisson.config.SentinelServersConfig;
import org.redisson.config.SingleServerConfig;

public final class CacheUtils {

	private static final Logger LOGGER = Logger.getLogger(CacheUtils.class);

	/**
	 * Copies all entries of the given map into a new Properties object.
	 */
	public static Properties convertMapToProperties(final Map<String, String> propertiesMap) {
		Properties properties = new Properties();
		// Properties rejects null keys and values, so a map holding any null makes putAll throw
		// NullPointerException.
		properties.putAll(propertiesMap);
		return properties;
	}

	public static void addCacheNodes(final String cacheURL, final String cacheMode, final Config config,
			Map<String, String> map) {
		// The blank check also keeps a null mode out of the String switch, which would otherwise
		// throw NullPointerException; "cluster" in lower case falls to single mode.
		if (StringUtils.isNotBlank(cacheMode)) {
			switch (cacheMode) {
			case CacheConstants.CLUSTER:
				LOGGER.D().debugLog(Logger.T, "Redis servers in cluster mode");
				addClusterNodes(config, cacheURL, map, CacheUtils::setNodeCredentials);
				break;
			case CacheConstants.SENTINEL:
				LOGGER.D().debugLog(Logger.T, "Redis servers in sentinel mode");
				addSentinelNodes(config, cacheURL, map, CacheUtils::setNodeCredentials);
				break;
			default:
				LOGGER.D().debugLog(Logger.T, "Redis server in Single server mode");
				addSingleNode(config, cacheURL, map, CacheUtils::setNodeCredentials);
				break;
			}
		} else {
			LOGGER.D().debugLog(Logger.T,
					"Redis mode (single/cluster/sentinal) not provided in the Advanced Properties. Defaulting the mode to single node");
			addSingleNode(config, cacheURL, map, CacheUtils::setNodeCredentials);
		}
	}

	/**
	 * Returns 0 only to fit the BiFunction shape; callers ignore the value.
	 */
	private static Integer setNodeCredentials(Map<String, String> map, BaseConfig<?> baseConfig) {
		if (map.containsKey(CacheConstants.REDIS_PASSWORD)) {
			baseConfig.setPassword(map.get(CacheConstants.REDIS_PASSWORD));
		}
		if (map.containsKey(CacheConstants.REDIS_USERNAME)) {
			baseConfig.setUsername(map.get(CacheConstants.REDIS_USERNAME));
		}
		return 0;
	}

	static void addSingleNode(final Config config, final String cacheURL, Map<String, String> map,
			final BiFunction<Map<String, String>, BaseConfig<?>, Integer> applyCreds) {
		// The whole cacheURL is one address here and is not split on commas.
		SingleServerConfig singleServerConfig = config.useSingleServer().setAddress(getFullyQualifiedRedisURL(cacheURL));
		applyCreds.apply(map, singleServerConfig);
		singleServerConfig.setConnectionMinimumIdleSize(getConnectionMinimumIdleSize(map));
		singleServerConfig.setIdleConnectionTimeout(
				getIdleConnectionTimeout(map));
		singleServerConfig
				.setSubscriptionConnectionMinimumIdleSize(getSubscriptionConnectionMinimumIdleSize(map));
		singleServerConfig.setSubscriptionConnectionPoolSize(getSubscriptionConnectionPoolSize(map));
		// Pool size comes from REDIS_CONNECTION_POOL_SIZE with a default of 64.
		singleServerConfig.setConnectionPoolSize(getPropertyIfPresentElseDefault(map,
				CacheConstants.REDIS_CONNECTION_POOL_SIZE, CacheConstants.DEFAULT_POOL_SIZE));
		singleServerConfig.setConnectTimeout(getConnectTimeout(map));
	}

	static Config addClusterNodes(final Config config, final String cacheURL, Map<String, String> map,
			final BiFunction<Map<String, String>, BaseConfig<?>, Integer> applyCreds) {
		String[] nodes = cacheURL.split(CacheConstants.COMMA);
		final ClusterServersConfig clusterServerConfig = config.useClusterServers();

		for (String node : nodes) {
			LOGGER.D().debugLog(Logger.T, "Adding cluster node: {}", node);
			clusterServerConfig.addNodeAddress(getFullyQualifiedRedisURL(node));
		}
		applyCreds.apply(map, clusterServerConfig);
		setProperties(map, clusterServerConfig);
		return config;
	}

	static Config addSentinelNodes(final Config config, final String cacheURL,
			Map<String, String> map,
			final BiFunction<Map<String, String>, BaseConfig<?>, Integer> applyCreds) {
		String[] nodes = cacheURL.split(CacheConstants.COMMA);
		final SentinelServersConfig sentinelServerConfig = config.useSentinelServers();
		for (String node : nodes) {
			LOGGER.D().debugLog(Logger.T, "Adding sentinel node :" + node);
			sentinelServerConfig.addSentinelAddress(getFullyQualifiedRedisURL(node));
		}
		// The master name is set only when the key is present in the map.
		if (map.containsKey(CacheConstants.REDIS_SENTINEL_MASTER_NAME)) {
			sentinelServerConfig.setMasterName(map.get(CacheConstants.REDIS_SENTINEL_MASTER_NAME));
		}
		applyCreds.apply(map, sentinelServerConfig);
		setProperties(map, sentinelServerConfig);
		return config;
	}

	static String getFullyQualifiedRedisURL(final String redisNode) {
		if (StringUtils.startsWithAny(redisNode, CacheConstants.REDIS_PREFIX,
				CacheConstants.SECURE_REDIS_PREFIX)) {
			return redisNode;
		}
		return CacheConstants.REDIS_PREFIX + redisNode;
	}

	/**
	 * Shared by cluster and sentinel setups; master and replica pools default to 64 unless their
	 * own keys are set.
	 */
	private static void setProperties(final Map<String, String> map, final BaseMasterSlaveServersConfig<?> config) {
		config.setSlaveConnectionMinimumIdleSize(getConnectionMinimumIdleSize(map));
		config.setIdleConnectionTimeout(getIdleConnectionTimeout(map));
		config.setSubscriptionConnectionMinimumIdleSize(getSubscriptionConnectionMinimumIdleSize(map));
		config.setSubscriptionConnectionPoolSize(getSubscriptionConnectionPoolSize(map));
		config.setMasterConnectionPoolSize(getPropertyIfPresentElseDefault(map,
				CacheConstants.REDIS_MASTER_CONNECTION_POOL_SIZE, CacheConstants.DEFAULT_POOL_SIZE));
		config.setSlaveConnectionPoolSize(getPropertyIfPresentElseDefault(map,
				CacheConstants.REDIS_SLAVE_CONNECTION_POOL_SIZE, CacheConstants.DEFAULT_POOL_SIZE));
		config.setConnectTimeout(getConnectTimeout(map));
	}

	/**
	 * These five getters map one key each to a default: connect timeout 10000, subscription pool
	 * 50, subscription minimum idle 1, idle timeout 10000, minimum idle 5.
	 */
	private static int getConnectTimeout(final Map<String, String> map) {
		return getPropertyIfPresentElseDefault(map,
				CacheConstants.REDIS_CONNECTION_TIMEOUT, CacheConstants.TEN_SECONDS);
	}

	private static int getSubscriptionConnectionPoolSize(final Map<String, String> map) {
		return getPropertyIfPresentElseDefault(map,
				CacheConstants.REDIS_SUBSCRIPTION_CONNECTION_POOL_SIZE, "50");
	}

	private static int getSubscriptionConnectionMinimumIdleSize(final Map<String, String> map) {
		return getPropertyIfPresentElseDefault(map,
				CacheConstants.REDIS_SUBSCRIPTION_CONNECTION_MINIMUM_IDLE_SIZE, "1");
	}

	private static int getIdleConnectionTimeout(final Map<String, String> map) {
		return getPropertyIfPresentElseDefault(map,
				CacheConstants.REDIS_IDLE_CONNECTION_TIMEOUT_IN_MILLISECONDS, CacheConstants.TEN_SECONDS);
	}

	private static int getConnectionMinimumIdleSize(final Map<String, String> map) {
		return getPropertyIfPresentElseDefault(map,
				CacheConstants.REDIS_CONNECTION_MINIMUM_IDLE_SIZE, CacheConstants.FIVE);
	}

	private static int getPropertyIfPresentElseDefault(final Map<String, String> map, final String propertyName,
			final String defaultValue) {
		// A non-numeric value throws NumberFormatException uncaught, and so does a key mapped to
		// null, since getOrDefault returns that null rather than the default.
		return Integer.parseInt(map.getOrDefault(propertyName, defaultValue));
	}

	private CacheUtils() {

	}
}
