package com.wellato.api.gateway.attributes.extractor;

import com.wellato.api.common.CustomLogger;
import com.wellato.api.common.TenantContext;
import com.wellato.api.gateway.util.GatewayCacheManager;
import com.wellato.mobilefabric.fendenor.Logger;

import flexjson.JSONDeserializer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class ClaimsResponse attribute extractor will add all the user,security,
 * app and profile attributes to cache.
 */
public class ClaimsResponseAttributeExtractor {

	private static final Logger		LOGGER		= Logger
			.getLogger(ClaimsResponseAttributeExtractor.class);
	private TenantContext			tenantContext;
	private JSONObject				claimsResponse;
	private String					existingJWTId;
	private JSONDeserializer<HashMap<String, Object>>	deser		= new JSONDeserializer<>();

	/**
	 * Instantiates a new claims response extractor.
	 *
	 * @param existingJWTId
	 *            the existing jwtid
	 * @param claimsResponse
	 *            the claims response
	 * @param tenantContext
	 *            the tenant context
	 */
	public ClaimsResponseAttributeExtractor(String existingJWTId, JSONObject claimsResponse,
			TenantContext tenantContext) {
		this.existingJWTId = existingJWTId;
		this.claimsResponse = claimsResponse;
		this.tenantContext = tenantContext;
	}

	/**
	 * Extract and store session attributes. This method will get all the user,app
	 * and securities from claims response and stores them into cache.
	 *
	 */
	public void extractAndStoreSessionAttributesInCache() {
		// The "accounts" tenant is skipped entirely, so nothing from its claims response is
		// cached; a null tenant context does not skip and is processed like any other tenant.
		if ((tenantContext != null) && "accounts".equalsIgnoreCase(tenantContext.getTenantId())) {
			return;
		}

		// User and security attributes are required sections: a missing one throws JSONException,
		// which is caught below, so every later section for this call is skipped too. Keep
		// optional sections after the required ones.
		try {
			LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "extracting session attributes from claims response"));
			extractAndStoreUserSecurityAttributes("user_attributes", "_USER_ATTRIBUTES");
			extractAndStoreUserSecurityAttributes("security_attributes",
					"_SECURITY_ATTRIBUTES");
			extractAndStoreAppAttributes();
			extractAndStoreProfile();
			LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "Done extracting session attributes from claims response"));
		} catch (JSONException e) {
			LOGGER.W().warnLog(Logger.T, CustomLogger.logMsg(tenantContext, "session attributes not found in claims response"), e);
		}
	}

	/**
	 * Extract and store user security attributes. This method will get all the user
	 * and securities from claims response and stored into cache
	 *
	 * @param attributeType
	 *            the attribute type(user or security attributes)
	 * @param cacheKeySuffix
	 *            the cache key suffix
	 */
	private void extractAndStoreUserSecurityAttributes(String attributeType, String cacheKeySuffix) {
		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "Entry - extract and store " + attributeType + " attributes from claims response"));
		JSONObject attributesMap = claimsResponse.getJSONObject(attributeType);
		// Each top-level key is a provider name whose value must itself be a JSON object; a
		// non-object value throws JSONException and stops the rest of the extraction.
		for (String providerName : attributesMap.keySet()) {
			JSONObject providerAttributesJSON = attributesMap.getJSONObject(providerName);
			storeAttributesInCache(cacheKeySuffix, providerName, providerAttributesJSON);
		}
		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "Exit - extract and store " + attributeType + " attributes from claims response"));
	}

	/**
	 * Extract and store app attributes from the claims response. The app
	 * attributes are stored into the cache.
	 */
	private void extractAndStoreAppAttributes() {
		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "Entry - extract and store app attributes from claims response"));
		// App attributes are stored under an empty provider name, so the key is just the JWT id
		// plus the suffix.
		JSONObject attributesMap = claimsResponse.getJSONObject("app_attributes");
		storeAttributesInCache("_APP_ATTRIBUTES_MAP", "", attributesMap);
		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "Exit - extract and store app attributes from claims response"));
	}

	/**
	 * Extract and store profile map from the claims response. The profile attributes are stored into the cache.
	 */
	private void extractAndStoreProfile() {
		// Profile is optional, unlike the other sections, so a missing profile ends quietly
		// instead of raising JSONException.
		if (!claimsResponse.has("profile")) {
			LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "Entry - no profile map found in claims response"));
			return;
		}
		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "Entry - extract and store profile from claims response"));
		JSONObject attributesMap = claimsResponse.getJSONObject("profile");
		storeAttributesInCache("_PROFILE", "", attributesMap);
		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "Exit - extract and store profile from claims response"));
	}

	/**
	 * Store the attributes into the cache.
	 *
	 * @param cacheKeySuffix
	 *            the cache key suffix
	 * @param providerName
	 *            the provider name
	 * @param providerAttributesJSON
	 *            the provider attributes JSON
	 */
	private void storeAttributesInCache(String cacheKeySuffix, String providerName,
			JSONObject providerAttributesJSON) {
		// Cache key is JWT id + provider + suffix with no separator, e.g. "abc" + "ldap" +
		// "_USER_ATTRIBUTES" gives "abcldap_USER_ATTRIBUTES". The key format must match the one
		// used when reading the cache, and the fetcher builds keys the same way.
		String cacheKey = existingJWTId.concat(providerName).concat(cacheKeySuffix);
		// The JSON is round-tripped through its string form so the cache holds a plain map rather
		// than a JSONObject.
		Map<String, Object> providerMap = deser.deserialize(providerAttributesJSON.toString());
		GatewayCacheManager.getCache().set(cacheKey, providerMap,tenantContext);

	}

}
