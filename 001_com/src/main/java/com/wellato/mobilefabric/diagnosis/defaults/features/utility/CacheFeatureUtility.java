/*
 * Probes a Redis or memcached server for latency, reachability, key count, memory use, client
 * count and version. registerCacheClient picks a provider by type, connects it to the host and
 * keeps it both in a static field and in the DiagStateHolder. Each probe then calls that static
 * client. closeConnection removes the client from the holder, shuts it down and clears the field.
 * Because client and host are static, all callers share one connection at a time, and probes only
 * work after registration. Probe failures are returned as exception objects, not thrown, so each
 * result holds either a value or an error.
 */
package com.wellato.mobilefabric.diagnosis.defaults.features.utility;

import com.wellato.mobilefabric.diagnosis.DiagException;
import com.wellato.mobilefabric.diagnosis.DiagStateHolder;
import com.wellato.mobilefabric.diagnosis.defaults.DiagnosisLogger;
import com.wellato.mobilefabric.diagnosis.defaults.features.constants.CacheFeatureConstants;
import com.wellato.mobilefabric.fendenor.Logger;

import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.spy.memcached.MemcachedClient;

import org.redisson.client.RedisClient;
import org.redisson.client.RedisClientConfig;
import org.redisson.client.RedisConnection;
import org.redisson.client.codec.StringCodec;
import org.redisson.client.protocol.RedisCommands;

/**
 * Static holder for a single cache connection shared by every probe method. It is registered once
 * per diagnosis and stored in DiagStateHolder under "CACHE" so later probes reuse it until closed.
 */
public final class CacheFeatureUtility {

	private static final Logger LOGGER = DiagnosisLogger.getInstance();

	/**
	 * Set by registerCacheClient and cleared by closeConnection. A probe made before registration
	 * or after close therefore fails inside its try block and returns its error object.
	 */
	private static CacheProvider cacheClient;
	/**
	 * Used only in log messages and getContext; it is set even when connecting fails.
	 */
	private static String cacheHost;
	private static final int FACTOR_MB = 1048576;

	public static void registerCacheClient(String host, String type, DiagStateHolder cachedState) {

		cacheHost = host;
		try {
			// Reuses a connection left by an earlier probe so that no new client is opened for every
			// probe of a diagnosis.
			CacheProvider cachedConnection = (CacheProvider) cachedState.getState().get("CACHE");
			if (Objects.isNull(cachedConnection) ) {
				// The type string is matched exactly, so "Redis" falls to the default branch,
				// which only logs it.
				switch (type) {
					case "redis":
						// The providers are inner classes, so each one needs an enclosing
						// instance, created here through the private constructor.
						cacheClient = new CacheFeatureUtility().new RedisProvider();
						break;
					case "memcached":
						cacheClient = new CacheFeatureUtility().new MemcachedProvider();
						break;
					default:
						LOGGER.D().debugLog(Logger.T, "Type of Cache: {}", type);
				}
				cacheClient.registerClient(host);
			}
			else {
				cacheClient = cachedConnection;
			} 
			// On both paths the chosen client is stored back under "CACHE", so the holder and the
			// static field refer to the same provider.
			cachedState.getState().put("CACHE", cacheClient);
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Error creating connection to host {}", cacheHost);
		}
	}

	/**
	 * Returns the round-trip time in milliseconds as a string, such as "3". If the call fails or
	 * no client is registered, it returns a DiagException carrying the cause's message.
	 */
	public static Object measurePUTLatency() {

		try {
			return cacheClient.measurePUTLatency();
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Error probing PUT Latency, verify connection to host {}", cacheHost);
			return new DiagException(e.getMessage() + "Error probing PUT Latency, verify connection to host {}");
		}
	}

	public static Object measureGETLatency() {

		try {
			return cacheClient.measureGETLatency();
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Error probing GET Latency, verify connection to host {}", cacheHost);
			return new DiagException(e.getMessage() + "Error probing GET Latency, verify connection to host {}");
		}
	}

	public static Object isCacheAccessible() {

		try {
			return cacheClient.isCacheAccessible();
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Error establishing connection to host {}", cacheHost);
			return new DiagException(e.getMessage() + "Error establishing connection to host {}");
		}
	}

	public static Object getType() {

		try {
			return cacheClient.getType();
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Error probing GET Latency, verify connection to host {}", cacheHost);
			return new DiagException(e.getMessage() + "Error probing GET Latency, verify connection to host {}");
		}
	}

	public static Object getTotalKeys() {

		try {
			return cacheClient.getKeyCount();
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Error probing Key Count, verify connection to host {}", cacheHost);
			return new DiagException(e.getMessage() + "Error probing Key Count, verify connection to host {}");
		}
	}

	/**
	 * An UnsupportedOperationException is reported as unsupported for the cache type, using a
	 * plain Exception; any other failure becomes a DiagException. getConnections and
	 * getSizeOfCache follow the same pattern.
	 */
	public static Object getVersion() {

		try {
			return cacheClient.getVersion();
		} catch (UnsupportedOperationException e) {
			LOGGER.E().errorLog(Logger.T, "Param Probing not supported for this cache Type {}", cacheClient.getType());
			return new Exception("Param Probing not supported for this cache Type {}");
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Error probing version, verify connection to host {}", cacheHost);
			return new DiagException(e.getMessage() + "Error probing version, verify connection to host {}");
		}
	}

	public static Object getConnections() {

		try {
			return cacheClient.getCurrentConnections();
		} catch (UnsupportedOperationException e) {
			LOGGER.E().errorLog(Logger.T, "Param Probing not supported for this cache Type {}", cacheClient.getType());
			return new Exception("Param Probing not supported for this cache Type {}");
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Error probing current conn, verify connection to host {}", cacheHost);
			return new DiagException(e.getMessage() + "Error probing current conn, verify connection to host {}");
		}
	}

	public static Object getSizeOfCache() {

		try {
			return cacheClient.getSizeOfCache();
		} catch (UnsupportedOperationException e) {
			LOGGER.E().errorLog(Logger.T, "Param Probing not supported for this cache Type {}", cacheClient.getType());
			return new Exception("Param Probing not supported for this cache Type {}");
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Error probing cache size, verify connection to host {}", cacheHost);
			return new DiagException(e.getMessage() + "Error probing cache size, verify connection to host {}");
		}
	}

	/**
	 * Gives the probe context a single "cache_host" entry, which is null if no host has been
	 * registered yet.
	 */
	public static Map<String, String> getContext() {

		Map<String, String> context = new HashMap<>();
		context.put("cache_host", cacheHost);
		return context;
	}
	
	/**
	 * The finally block clears the static client whatever happens, so the next diagnosis has to
	 * register again.
	 */
	public static void closeConnection(DiagStateHolder cachedState) {

		CacheProvider cachedConnection = null;
		try {
		    // Removed from the holder, so a later registerCacheClient opens a new connection.
		    cachedConnection = (CacheProvider) cachedState.getState().remove("CACHE");
		    // If the holder has no "CACHE" entry, nothing is shut down, but the static client is
		    // still cleared in finally.
		    if (Objects.nonNull(cachedConnection)) {
		    	cachedConnection.closeConnection();
			    cacheClient.closeConnection();
		    }  
		} catch (Exception e) {
			LOGGER.W().warnLog(Logger.T, "error closing connection to cache or connection closed already {}", cacheHost);
			LOGGER.W().warnLog(Logger.T, "{}", e);
		} finally {
			cacheClient = null;
			cachedConnection = null;
		}
	}


	private CacheFeatureUtility() {

	}

	private interface CacheProvider {
		void registerClient(String host);

		Object getSizeOfCache();

		Object measurePUTLatency();

		Object measureGETLatency();

		Object getType();
		
		Object isCacheAccessible();

		Object getKeyCount();

		Object getCurrentConnections();

		Object getVersion();
		
		void closeConnection();
	}

	/**
	 * Talks to Redis over one RedisConnection; redisConn stays null if connecting fails.
	 */
	private class RedisProvider implements CacheProvider {
		private RedisClient redisClient;
		private RedisConnection redisConn;

		@Override
		public void registerClient(String host) {
			if (host.startsWith("http")) {
				host = host.split("//")[1];
			}
			String ip = host.split(":")[0];
			String port = host.split(":")[1];
			try {
				RedisClientConfig redisClientConfig = new RedisClientConfig();
				redisClientConfig.setAddress(ip, Integer.parseInt(port));
				redisClient = RedisClient.create(redisClientConfig);
				redisConn = redisClient.connect();
			} catch (Exception e) {
				LOGGER.E().errorLog(Logger.T, "Connection cannot be made to redis host {}", host);
				LOGGER.E().errorLog(Logger.T, "{}", e);
				
			}
		}

		@Override
		public Object measurePUTLatency() {

			long start = System.currentTimeMillis();
			// sync blocks until Redis replies, so the time covers the full SET round trip. Each
			// probe writes the same fixed key and overwrites its previous value.
			redisConn.sync(StringCodec.INSTANCE, RedisCommands.SET, "Diag_Key", "Diag_Value");
			return String.valueOf(System.currentTimeMillis() - start);
		}

		@Override
		public Object measureGETLatency() {

			long start = System.currentTimeMillis();
			// Reads the key that measurePUTLatency writes; if PUT never ran, Redis answers with no
			// value and the timing still counts.
			redisConn.sync(StringCodec.INSTANCE, RedisCommands.GET, "Diag_Key");
			return String.valueOf(System.currentTimeMillis() - start);
		}

		@Override
		public Object getType() {

			return "redis";
		}


		@Override
		public Object getKeyCount() {

			// INFO keyspace comes back as one entry per database, for example db0 ->
			// "keys=5,expires=0,avg_ttl=0". The number in the first comma field is taken, giving
			// "[ { redisDB : db0 , KeyCount : 5 } ]".
			Map<String, String> stats = redisConn.sync(StringCodec.INSTANCE, RedisCommands.INFO_KEYSPACE);
			StringBuilder keyStats = new StringBuilder();
			keyStats.append("[ ");
			stats.entrySet().forEach(entry -> {
				String redisDB = entry.getKey();
				String keyCount = entry.getValue().split(",")[0].split("=")[1];
				keyStats.append("{ ");
				keyStats.append("redisDB : ").append(redisDB).append(" , ");
				keyStats.append("KeyCount : ").append(keyCount);
				keyStats.append(" }");
			});
			keyStats.append(" ]");
			return keyStats.toString();
		}

		@Override
		public Object getSizeOfCache() {

			Map<String, String> sizeStats = redisConn.sync(StringCodec.INSTANCE, RedisCommands.INFO_MEMORY);
			// used_memory_human is already formatted by Redis, such as "1.02M", so no unit
			// conversion is done here.
			return sizeStats.get("used_memory_human");
		}

		@Override
		public Object getCurrentConnections() {

			Map<String, String> connStats = redisConn.sync(StringCodec.INSTANCE, RedisCommands.INFO_CLIENTS);
			return connStats.get("connected_clients");
		}

		@Override
		public Object getVersion() {

			Map<String, String> serverStats = redisConn.sync(StringCodec.INSTANCE, RedisCommands.INFO_SERVER);
			return serverStats.get("redis_version");
		}

		@Override
		public Object isCacheAccessible() {
			// Reports "false" instead of failing when connecting never produced a connection.
			return String.valueOf(Objects.nonNull(redisConn) && redisConn.isActive());
		}
		
		@Override
		public void closeConnection() {
			// A failed connect leaves no connection, but its client still has threads to end.
			if (Objects.nonNull(redisConn)) {
				redisConn.closeAsync();
			}
			redisClient.shutdown();
		}

	}

	/**
	 * Wraps a single spymemcached client; each stats probe sums or joins the per-server maps that
	 * getStats returns.
	 */
	private class MemcachedProvider implements CacheProvider {

		private MemcachedClient memcachedClient;

		@Override
		public void registerClient(String host) {
			// Parses the host the same way as the Redis provider, but the port is parsed before
			// the try, so a missing or non-numeric port escapes to registerCacheClient.
			if (host.startsWith("http")) {
				host = host.split("//")[1];
			}
			String ip = host.split(":")[0];
			int port = Integer.parseInt(host.split(":")[1]);
			try {
				memcachedClient = new MemcachedClient(new InetSocketAddress(ip, port));
			} catch (Exception e) {
				LOGGER.E().errorLog(Logger.T, "Connection cannot be made to memcached host {}", host);
				LOGGER.E().errorLog(Logger.T, "{}", e);
			}
		}

		@Override
		public Object measurePUTLatency() {

			long start = System.currentTimeMillis();
			// The 20-second expiry keeps the probe key from staying in the cache. getStatus waits for
			// the server's reply, so the time covers the round trip.
			memcachedClient.set("Diag_Key", CacheFeatureConstants.CACHE_EXPIRY_TIME_IN_SECONDS, "Diag_Value").getStatus();
			return String.valueOf(System.currentTimeMillis() - start);
		}

		@Override
		public Object measureGETLatency() {

			long start = System.currentTimeMillis();
			// get blocks until the value or a miss comes back, so the time is the full round trip.
			memcachedClient.get("Diag_Key");
			return String.valueOf(System.currentTimeMillis() - start);
		}

		@Override
		public Object getType() {

			return "memcached";
		}

		@Override
		public Object getKeyCount() {

			int keyCount = 0;
			// getStats returns one map per server and curr_items is summed, so two servers holding
			// 3 and 4 items give "7".
			Collection<Map<String, String>> stats = memcachedClient.getStats().values();
			for (Map<String, String> stat : stats) {
				keyCount += Integer.parseInt(stat.get("curr_items"));
			}
			return String.valueOf(keyCount);
		}

		@Override
		public Object getCurrentConnections() {

			int currConnections = 0;
			Collection<Map<String, String>> stats = memcachedClient.getStats().values();
			for (Map<String, String> stat : stats) {
				currConnections += Integer.parseInt(stat.get("curr_connections"));
			}
			return String.valueOf(currConnections);
		}

		@Override
		public Object getVersion() {

			String version = "";
			Collection<Map<String, String>> stats = memcachedClient.getStats().values();
			for (Map<String, String> stat : stats) {
				version += stat.get("version");
			}
			return version;
		}

		@Override
		public Object getSizeOfCache() {

			double bytes = 0;
			Collection<Map<String, String>> stats = memcachedClient.getStats().values();
			for (Map<String, String> stat : stats) {
				bytes += Double.parseDouble(stat.get("bytes"));
			}
			// Dividing bytes by 1048576 gives megabytes as a decimal string: 2097152 bytes across
			// all servers gives "2.0".
			return String.valueOf((bytes / FACTOR_MB));
		}
		
		@Override
		public Object isCacheAccessible() {
			
			// Reports "false" when the client was never created or has no connection object.
			return String.valueOf(Objects.nonNull(memcachedClient) && Objects.nonNull(memcachedClient.getConnection()));
		}
		
		@Override
		public void closeConnection() {
			memcachedClient.shutdown(); 
		}

	}
}
