/*
 * Fetches the tenant's license data from the accounts auth service and keeps it in the gateway
 * cache under one key, with a 15-minute expiry stored inside the map itself.
 * getLicenseStatusMapFromCacheOrFetch is the entry point. It returns the cached map while its
 * stored expiry is still in the future; otherwise it drops the stale entry, sends a GET to the
 * license path with the caller's token and caches the fresh result. config and tenantContext must
 * be set before use, and removeLicenseStatusFromCache forces the next call to fetch again.
 */
package com.wellato.api.gateway.util;

import com.wellato.api.auth.common.ResultCode;
import com.wellato.api.common.CustomLogger;
import com.wellato.api.common.TenantContext;
import com.wellato.api.gateway.GatewayConfig;
import com.wellato.api.gateway.GatewayException;
import com.wellato.mobilefabric.fendenor.Logger;

import flexjson.JSONDeserializer;

import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;

public class LicenseValidator {
	private static final Logger LOGGER = Logger.getLogger(LicenseValidator.class);

	/**
	 * Shared flexjson deserializer that turns the license response into a map.
	 */
	private static final JSONDeserializer<HashMap<String, Object>> DESERIALIZER = new JSONDeserializer<>();

	private static final String LICENSE_VALIDATION_PATH = "/api/v1/license";

	private static final String LICENSE_MAP = "license_map";

	private static final String LICENSE_EXPIRATION_KEY = "exp";

	private static final String LICENSE_STATUS_KEY = "license_status";

	/**
	 * 900,000 ms, added to the fetch time to get the expiry date stored in the map.
	 */
	private static final int LICENSE_CACHE_EXPIRY_TIME_IN_MILLIS = 15 * 60 * 1000; // 15 minutes

	private TenantContext tenantContext;

	private GatewayConfig config;

	private ServiceCallHelper svcHelper = new ServiceCallHelper();

	public void setTenantContext(TenantContext tenantContext) {
		this.tenantContext = tenantContext;
	}

	/**
	 * Cache hits are returned directly. On a miss, the fetched info map gets an "exp" entry that
	 * overwrites any "exp" of the same name from the response. The map is stored with the
	 * three-argument set, unlike the token cache, which passes a duration, so freshness is judged
	 * by that stored date.
	 */
	private Map<String, Object> getLicenseMapFromCacheOrFetch(String token) throws GatewayException {
		Map<String, Object> cachedLicenseMap = getCachedLicenseMap();
		if (null != cachedLicenseMap) {
			return cachedLicenseMap;
		}

		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "no valid license map in cache"));
		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "trying to fetch restricted resources: "));

		cachedLicenseMap = fetchLicenseMap(token);

		long currentTime = System.currentTimeMillis();
		// For example, a map fetched at T ms is valid until T + 900000 ms.
		Date afterAddingFifteenMins = new Date(currentTime + LICENSE_CACHE_EXPIRY_TIME_IN_MILLIS);
		cachedLicenseMap.put(LICENSE_EXPIRATION_KEY, afterAddingFifteenMins);

		GatewayCacheManager.getCache().set(LICENSE_MAP, cachedLicenseMap, tenantContext);

		return cachedLicenseMap;
	}

	/**
	 * Returns null both when nothing is cached and when the cached map has expired; in the expired
	 * case the entry is removed first, so it is not read again.
	 */
	private Map<String, Object> getCachedLicenseMap() {
		Map<String, Object> licenseMap = (Map<String, Object>) GatewayCacheManager.getCache().get(LICENSE_MAP,
				tenantContext);
		if (licenseMap == null) {
			return null;
		}

		LOGGER.D().debugLog(Logger.T,
				CustomLogger.logMsg(tenantContext, "getCachedLicenseMap:: license map found in cache. checking expiry"));

		if (isLicenseMapValid(licenseMap)) {
			LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext,
					"getCachedLicenseMap:: license map not expired, returning cached license map"));
			return licenseMap;
		}

		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext,
				"getCachedLicenseMap:: license map expired, removing cached license map"));
		GatewayCacheManager.getCache().remove(LICENSE_MAP, tenantContext);
		return null;
	}

	/**
	 * The URL is the accounts auth URL with "/api/v1/license" appended. Only the "info" object of
	 * the JSON reply is kept, and an "info" value that is not a map is logged with the raw
	 * response and gives null.
	 */
	private Map<String, Object> fetchLicenseMap(String token) throws GatewayException {

		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "fetching license map::"));
		URIBuilder builder = URIUtils.concat(config.getAccountsAuthUrl(), LICENSE_VALIDATION_PATH);
		
		URI licenseUri = URIUtils.buildQuietly(builder);

		HttpGet getRequest = new HttpGet(licenseUri);

		String response = svcHelper.getResponseWithAuthorization(getRequest, token,
				ResultCode.FAILURE_GATEWAY_FETCH_LICENSE_MAP, tenantContext);

		Map<String, Object> licenseInfo = null;
		try {
			licenseInfo = (Map<String, Object>) DESERIALIZER.deserialize(response).get("info");
		} catch (ClassCastException e) {
			LOGGER.E().errorLog(Logger.T, "Invalid license data: {}", response);
		}
		return licenseInfo;
	}

	/**
	 * The comparison is strict: a map whose expiry equals the current instant counts as expired.
	 */
	private boolean isLicenseMapValid(Map<String, Object> licenseMap) {
		Date expiryTime = (Date) licenseMap.get(LICENSE_EXPIRATION_KEY);
		Date now = new Date();

		LOGGER.D().debugLog(Logger.T, "Now : {}", now);
		LOGGER.D().debugLog(Logger.T, "Expires at : {}", expiryTime);
		return expiryTime.after(now);
	}

	public void setConfig(GatewayConfig config) {
		this.config = config;
	}

	/**
	 * Returns the "license_status" entry of the license map, or null when that entry is absent.
	 */
	public Map<String, Object> getLicenseStatusMapFromCacheOrFetch(String serializedInputToken)
			throws GatewayException {
		Map<String, Object> licenseMap = this.getLicenseMapFromCacheOrFetch(serializedInputToken);
		return (Map<String, Object>) licenseMap.get(LICENSE_STATUS_KEY);
	}

	public void removeLicenseStatusFromCache() {
		LOGGER.D().debugLog(Logger.T,
				CustomLogger.logMsg(tenantContext, "removeLicenseStatusFromCache:: removing cached license map"));
		GatewayCacheManager.getCache().remove(LICENSE_MAP, tenantContext);
	}
}
