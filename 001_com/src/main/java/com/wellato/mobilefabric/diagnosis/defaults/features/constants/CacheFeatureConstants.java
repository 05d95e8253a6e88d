/*
 * Gathers the input keys, cache type names, probe key/value pair, expiry and log message templates
 * used by the cache diagnosis feature; the private constructor keeps the class from being
 * instantiated.
 */
package com.wellato.mobilefabric.diagnosis.defaults.features.constants;

/**
 * Holds various constants used with Cache Feature.
 *
 *
 */
public final class CacheFeatureConstants {

	/* Constants for AppProperties */
	public static final String HOST = "cache_host";
	/**
	 * CacheFeatureFunctionSupplier looks up both keys in the input parameter map, to log the
	 * target and to register the cache client.
	 */
	public static final String TYPE = "cache_type";

	/* Key value to put in cache */
	public static final String DIAG_KEY = "Diag_Key";
	public static final String DIAG_VALUE = "Diag_Value";
	public static final int CACHE_EXPIRY_TIME_IN_SECONDS = 20;
	

	public static final String REDIS = "redis";
	public static final String MEMCACHED = "memcached";

	/* Error descriptions */
	public static final String GET_ERROR_DESC = "Error probing GET Latency, verify connection to host {}";
	/**
	 * Each template carries one '{}' slot, meant for the host, or for the cache type in
	 * UNSUPPORTED_OP_ERROR.
	 */
	public static final String PUT_ERROR_DESC = "Error probing PUT Latency, verify connection to host {}";
	public static final String KEY_ERROR_DESC = "Error probing Key Count, verify connection to host {}";
	public static final String CONN_ERROR_DESC = "Error establishing connection to host {}";
	public static final String TYPE_ERROR_DESC = "Error probing type, verify connection to host {}";
	public static final String CURR_CONN_ERROR_DESC = "Error probing current conn, verify connection to host {}";
	public static final String SIZE_ERROR_DESC = "Error probing cache size, verify connection to host {}";
	public static final String VERSION_ERROR_DESC = "Error probing version, verify connection to host {}";
	public static final String UNSUPPORTED_OP_ERROR = "Param Probing not supported for this cache Type {}";

	private CacheFeatureConstants() {

	}
}
