/*
 * Checks incoming gateway tokens and, when needed, swaps them for a token scoped to the target
 * service's namespace. Both validate methods first parse the token: from an auth header through
 * GatewayToken, or from a raw string through TokenUtils. validateAndReturnTokenObj then resolves
 * the issuer, pings it and verifies the token against the issuer metadata. getAppropriateToken
 * decides whether the input token can be used as is, or whether a scoped token must come from the
 * gateway cache or from a POST to the trusted auth service's claims endpoint. config and
 * tenantContext must be set before any call, and setTenantContext also hands the context to the
 * shared TokenUtils.
 */
package com.wellato.api.gateway.util;

import com.wellato.api.auth.common.ResultCode;
import com.wellato.api.auth.exceptions.InvalidTokenException;
import com.wellato.api.common.CustomLogger;
import com.wellato.api.common.IToken;
import com.wellato.api.common.ServiceResource;
import com.wellato.api.common.TenantContext;
import com.wellato.api.gateway.GatewayConfig;
import com.wellato.api.gateway.GatewayConstants;
import com.wellato.api.gateway.GatewayException;
import com.wellato.api.gateway.attributes.extractor.ClaimsResponseAttributeExtractor;
import com.wellato.api.util.CommonUtils;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.fendenor.Tracer;
import com.fendenor.tracer.TemnSpan;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Optional;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayTokenValidator {
	private static final Logger LOGGER = Logger.getLogger(GatewayTokenValidator.class);

	/**
	 * Performs the authorized HTTP call used by the token exchange.
	 */
	private ServiceCallHelper svcHelper = new ServiceCallHelper();

	private TenantContext tenantContext;

	private GatewayConfig config;

	/**
	 * Owns deserialization, issuer, expiry and cache helpers; its tenant context is kept in step
	 * by setTenantContext and validate(String).
	 */
	private TokenUtils tokenUtils = new TokenUtils();

	public GatewayConfig getConfig() {
		return config;
	}

	public void setConfig(GatewayConfig config) {
		this.config = config;
	}

	public TenantContext getTenantContext() {
		return tenantContext;
	}

	public void setTenantContext(TenantContext tenantContext) {
		this.tenantContext = tenantContext;
		// Keeps the TokenUtils instance logging and caching for the same tenant as this validator.
		this.tokenUtils.setTenantContext(tenantContext);
	}

	public TokenUtils getTokenUtils() {
		return this.tokenUtils;
	}

	/**
	 * Parses the header value into a GatewayToken built from the configured settings and the
	 * request id, then runs the shared issuer and signature checks. An InvalidTokenException from
	 * parsing is logged and handed to ExceptionUtils with the deserialization result code.
	 */
	public IToken validate(String authHeaderValue, String requestId) throws GatewayException {
		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "validate auth header"));
		IToken tokenObjInternal = null;

		try {
			tokenObjInternal = new GatewayToken(config, authHeaderValue, requestId);
			LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "Token de-serialization succeeded"));
			return validateAndReturnTokenObj(authHeaderValue, tokenObjInternal);
		} catch (InvalidTokenException e) {
			LOGGER.E().errorLog(Logger.T, CustomLogger
					.logMsg(tenantContext, "InvalidToken Exception occured"), e);
			ExceptionUtils.throwGatewayException(ResultCode.FAILURE_GATEWAY_ERR_TOKEN_DESER, e, tenantContext);
			ExceptionUtils.throwGatewayException(ResultCode.FAILURE_GATEWAY_ERR_TOKEN_DESER, null, tenantContext);
			return tokenObjInternal;
		}
	}

	/**
	 * Used for tokens already in serialized form, such as cached or exchanged org tokens. It sets
	 * the tenant context on TokenUtils again before deserializing, so the helper matches this
	 * validator.
	 */
	public IToken validate(String authToken) throws GatewayException {
		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "validateToken"));
		tokenUtils.setTenantContext(tenantContext);
		IToken tokenObjInternal = tokenUtils.deserializeToken(authToken);
		return validateAndReturnTokenObj(authToken, tokenObjInternal);
	}

	/**
	 * Reads the "_acs" and "_issmeta" claims and has TokenUtils check the issuer against the
	 * accounts and trust URLs and the account data. It then builds the metadata URL (the issuer
	 * plus the _issmeta path) and a "/ping" URL. The ping step runs before metadata verification,
	 * which checks the token against the configured certificate store; offline mode is passed to
	 * both. The token object is returned unchanged once both steps pass.
	 */
	private IToken validateAndReturnTokenObj(String authToken, IToken tokenObjInternal) throws GatewayException {
		Optional<TemnSpan> temnSpan = Tracer.createSpan(GatewayTokenValidator.class, "validateAndReturnTokenObj");

		String acs = (String) tokenObjInternal.getClaim("_acs");
		String issMeta = (String) tokenObjInternal.getClaim("_issmeta");

		URI issuer = tokenUtils.validateAndGetIssuerUrl(config.getAccountsAuthUrl(), config.getTrustAuthUrl(), acs,
				config.getAccountId(), config.getEnvironmentGuid(), config.getHostName(), tokenObjInternal);

		URI issuerUriWithIssMeta = URIUtils.buildQuietly(URIUtils.concat(issuer, issMeta));
		URI authPingURI = URIUtils.buildQuietly(URIUtils.concat(issuer, "/ping"));

		tokenUtils.pingAuthServiceIfIssuerIsAccounts(issuer, config.isOfflineMode(), config.getAccountsAuthUrl(),
				authPingURI, authToken);

		tokenUtils.verifyTokenAgainstMetadata(issuerUriWithIssMeta, config.isOfflineMode(), tokenObjInternal, acs,
				issuer, config.getCertificateStore());

		LOGGER.D().debugLog(Logger.T,
				CustomLogger.logMsg(tenantContext,
						"Exit-validateSignature::- Signature - " + tokenObjInternal.getSignature().toString()));
		Tracer.stopSpan(temnSpan);
		return tokenObjInternal;
	}

	/**
	 * Calls the trust service, then reads claims_token.value from the JSON reply as the new token.
	 * The reply's session attributes are stored in cache for existingJwtId by
	 * ClaimsResponseAttributeExtractor. A malformed reply is logged with its body and mapped to
	 * the trusted-auth-token failure code.
	 */
	public String exchangeForOrgToken(String scope, URI trustedAuthUrl, String serializedInputToken,
			String existingJwtId) throws GatewayException {

		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "exchangeForOrgToken::"));

		// The private overload takes the URL first and the scope second, the reverse of this
		// method's parameters.
		String trustResponse = exchangeForOrgToken(trustedAuthUrl, scope, serializedInputToken);

		String receivedToken = null;
		try {
			JSONObject claimsResponseJSON = new JSONObject(trustResponse);
			LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "calling validateToken"));
			receivedToken = claimsResponseJSON.getJSONObject("claims_token").getString("value");

			ClaimsResponseAttributeExtractor attributeExtractor = new ClaimsResponseAttributeExtractor(existingJwtId,
					claimsResponseJSON, tenantContext);
			attributeExtractor.extractAndStoreSessionAttributesInCache();

			LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "Exit-exchangeForOrgToken::"));
		} catch (JSONException e) {
			LOGGER.E().errorLog(Logger.T, CustomLogger.logMsg(tenantContext, "trustResponse " + trustResponse), e);
			ExceptionUtils.throwGatewayException(ResultCode.FAILURE_GATEWAY_GET_TRUSTED_AUTH_TOKEN, e, tenantContext);
		}
		// Stays null if the JSON parse failed and the exception helper returned.
		return receivedToken;
	}

	/**
	 * Checks expiry first, then compares the host of the token's issuer, ignoring case, with the
	 * trust and accounts auth hosts. A trusted-issuer token whose authz claims already cover the
	 * service namespace is returned as is. Other tokens from either host get a namespace-scoped
	 * token from cache or exchange, and any other issuer is rejected with ISSUER_NOT_TRUSTED.
	 */
	public IToken getAppropriateToken(ServiceResource serviceResource, IToken inputToken, String serializedToken)
			throws GatewayException {
		Optional<TemnSpan> temnSpan = Tracer.createSpan(GatewayTokenValidator.class, "getAppropriateToken");

		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "getAppropriateToken::"));

		String jwtId = inputToken.getId();
		String sessionId = (String) inputToken.getClaim("_session_id");

		tokenUtils.validateExpiry(inputToken, jwtId);

		String issuer = null;
		try {
			// getHost gives null for an issuer URI with no host part, and equalsIgnoreCase(null)
			// is false, so such a token ends on the untrusted-issuer path.
			issuer = new URI(inputToken.getIssuer()).getHost();

		} catch (URISyntaxException e) {
			LOGGER.E().errorLog(Logger.T, CustomLogger.logMsg(tenantContext, "Unable to parse issuer of the token"), e);
			ExceptionUtils.throwGatewayException(ResultCode.FAILURE_GATEWAY_GET_TRUSTED_AUTH_TOKEN, e, tenantContext);
		}

		boolean isTrustedIssuer = (config.getTrustAuthUrl().getHost()).equalsIgnoreCase(issuer);
		String serviceNS = serviceResource.getResourceNamespace();

		boolean getFromCacheOrExchange = false;

		if (isTrustedIssuer) {
			boolean isinputTokenValidForScope = isTokenValidForScope(inputToken, serviceNS);
			if (isinputTokenValidForScope) {
				return inputToken;
			}
			getFromCacheOrExchange = true;
		}

		String accountsHost = config.getAccountsAuthUrl().getHost();
		// Also reached by trusted-issuer tokens that failed the scope check, so both kinds of
		// token arrive at the cache-or-exchange step.
		if (accountsHost.equalsIgnoreCase(issuer)) {
			getFromCacheOrExchange = true;
		}

		LOGGER.D().debugLog(Logger.T,
				CustomLogger.logMsg(tenantContext,
						"getAppropriateToken:: scope and trustedIssuer check didn't succeed, trying from cache. key: "
								+ jwtId.concat(serviceNS)));
		if (getFromCacheOrExchange) {

			IToken receivedToken = getTokenFromCacheOrExchange(serviceResource, sessionId, jwtId, serializedToken);
			Tracer.stopSpan(temnSpan);
			return receivedToken;
		}
		LOGGER.E().errorLog(Logger.T, CustomLogger.logMsg(tenantContext, "failed"));
		ExceptionUtils.throwGatewayException(ResultCode.FAILURE_GATEWAY_ISSUER_NOT_TRUSTED, null, tenantContext);
		Tracer.stopSpan(temnSpan);
		return null;
	}

	/**
	 * Null or blank authz claims count as invalid for every scope, so the caller falls through to
	 * cache or exchange.
	 */
	private boolean isTokenValidForScope(IToken token, String scope) {
		String authzClaims = token.getAuthzClaims();
		if (CommonUtils.isNullOrBlank(authzClaims)) {
			LOGGER.D().debugLog(Logger.T, "Token has empty authZ claims, returning false");
			return false;
		}

		return ServiceResource.isScopeValidForClaims(authzClaims, scope);
	}

	/**
	 * The cache key is the JWT id followed directly by the namespace; for example, id "j1" and
	 * namespace "ns" give "j1ns". A cache hit is checked again through validate(String). A miss
	 * exchanges the input token for the namespace, caches the result and then validates it.
	 */
	private IToken getTokenFromCacheOrExchange(ServiceResource serviceResource, String sessionId, String existingJwtId,
			String serializedInputToken) throws GatewayException {
		Optional<TemnSpan> temnSpan = Tracer.createSpan(GatewayTokenValidator.class, "getTokenFromCacheOrExchange");

		String tokenKey = existingJwtId.concat(serviceResource.getResourceNamespace());

		String cachedToken = tokenUtils.getCachedToken(tokenKey);
		if (null != cachedToken) {
			// Token is already in the correct namespace
			return this.validate(cachedToken);
		}

		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "no valid token in cache"));
		LOGGER.D().debugLog(Logger.T, CustomLogger
				.logMsg(tenantContext, "check if the issuer matches the accounts.auth tenant or is trusted issuer succeeded"));

		LOGGER.D().debugLog(Logger.T, CustomLogger
				.logMsg(tenantContext, "trying to exchange token for resource ns: " + serviceResource.getResourceNamespace()));

		String exchangedToken = exchangeForOrgToken(serviceResource.getResourceNamespace(), config.getTrustAuthUrl(),
				serializedInputToken, existingJwtId);

		// The value is in minutes; the default 15 gives 900 seconds.
		int tokenCacheDurationInSeconds = CommonUtils.asInt(config
				.getParams().get("IDENTITY_SESSION_TOKEN_CACHE_DURATION_MINS"), 15) * GatewayConstants.CONVERT_MINUTE_TO_SECONDS;

		// Registers the token key under the session id in the gateway cache, with the same
		// lifetime as the token entry itself.
		tokenUtils.addTokenKeyAgainstSessionIdInGatewayCache(sessionId, tokenKey, tokenCacheDurationInSeconds);
		GatewayCacheManager.getCache().set(tokenKey, exchangedToken, tokenCacheDurationInSeconds, tenantContext);

		// The exchanged token is cached before it is validated; later cache hits are validated
		// again through validate(String).
		IToken result = this.validate(exchangedToken);
		Tracer.stopSpan(temnSpan);
		return result;
	}

	/**
	 * Sends a POST to the claims URL for the scope, with the input token as authorization, and
	 * returns the raw response text; failures use the trusted-auth-token result code.
	 */
	private String exchangeForOrgToken(URI trustedAuthUrl, String scope, String inputToken) throws GatewayException {

		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "exchangeForOrgToken::"));
		URI exchangeForOrgTokenUrl = getExchangeTokenUrl(trustedAuthUrl, scope);

		HttpPost exchangeTokenReq = new HttpPost(exchangeForOrgTokenUrl);

		return this.svcHelper.getResponseWithAuthorization(exchangeTokenReq, inputToken,
				ResultCode.FAILURE_GATEWAY_GET_TRUSTED_AUTH_TOKEN, tenantContext);
	}

	/**
	 * Appends "/claims" to the trusted auth URL and adds a scope query parameter; for example,
	 * scope "ns" gives ".../claims?scope=ns".
	 */
	private URI getExchangeTokenUrl(URI trustedAuthUrl, String scope) throws GatewayException {
		URIBuilder builder = URIUtils.concat(trustedAuthUrl, "/claims");
		builder.addParameter("scope", scope);
		URI exchangeForOrgTokenUrl = URIUtils.buildQuietly(builder);
		LOGGER.D().debugLog(Logger.T,
				CustomLogger.logMsg(tenantContext, "exchangeForOrgToken:: url- " + exchangeForOrgTokenUrl));
		return exchangeForOrgTokenUrl;
	}
}
