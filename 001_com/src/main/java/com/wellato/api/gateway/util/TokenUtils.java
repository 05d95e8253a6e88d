/*
 * Handles incoming tokens at the gateway. It parses them, verifies their signatures, checks their
 * issuers, fetches user profiles and keeps a session index in the gateway cache. Signature checks
 * use a certificate store when offline, or resolved issuer metadata when online. Issuers are
 * accepted if they match the configured accounts or trust URL, or if they appear in a trust group
 * fetched per environment and cached. addTokenKeyAgainstSessionIdInGatewayCache builds each
 * session's entry as a JSON array of token cache keys, which
 * cleanupTokensInGatewayCacheBySessionId later reads to remove those keys together. The tenant
 * context set through setTenantContext is passed to every cache, log and error call, and it is
 * dereferenced when building issuer errors and anonymous profiles, so set it before use.
 */
package com.wellato.api.gateway.util;

import com.wellato.api.auth.common.BaseProfile;
import com.wellato.api.auth.common.ResultCode;
import com.wellato.api.auth.common.TrustSecurityGroupDTO;
import com.wellato.api.auth.exceptions.ExpiredTokenException;
import com.wellato.api.auth.exceptions.InvalidTokenException;
import com.wellato.api.auth.jwt.common.TokenValidator;
import com.wellato.api.common.CustomLogger;
import com.wellato.api.common.IToken;
import com.wellato.api.common.TenantContext;
import com.wellato.api.common.TokenConstants;
import com.wellato.api.gateway.GatewayException;
import com.wellato.api.util.CommonUtils;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.fendenor.Tracer;
import com.fendenor.tracer.TemnSpan;

import flexjson.JSONDeserializer;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenUtils {


	private static final Logger LOGGER = Logger.getLogger(TokenUtils.class);

	/**
	 * Used only on the online path to load issuer metadata and check it against the token's
	 * claims.
	 */
	private GatewayMetadataResolver metadataResolver = new GatewayMetadataResolver();
	private TokenValidator tokenValidator = TokenValidator.getInstance();
	/**
	 * Makes the outbound HTTP calls: a plain GET for trust groups, and calls that attach the
	 * caller's token as authorization for profile fetches and pings.
	 */
	private ServiceCallHelper svcHelper = new ServiceCallHelper();
	/**
	 * Supplies the concurrent-sessions flag that decides whether pingAuthServiceIfIssuerIsAccounts
	 * does anything.
	 */
	private GatewayHttpParameters gatewayHttpParams = GatewayHttpParameters.getInstance();
	/**
	 * Null until setTenantContext is called.
	 */
	private TenantContext tenantContext;
	
	public TenantContext getTenantContext() {
		return tenantContext;
	}
	
	public void setTenantContext(TenantContext tenantContext) {
		this.tenantContext = tenantContext;
	}

	/**
	 * Picks the key material, then verifies the signature. Offline, an acs of "accounts" in any
	 * case selects "accounts_cert" and any other acs selects "trust_cert". Because validationType
	 * stays false on that path, offline tokens are always checked against a certificate. Online,
	 * the metadata's validation type chooses between its public key and its X.509 certificate.
	 */
	public void verifyTokenAgainstMetadata(URI issuerUriWithIssMeta, boolean isOffline,
			IToken tokenObjInternal, String acs, URI issuer, Map<String, X509Certificate> certificateStore)
			throws GatewayException {

		Optional<TemnSpan> temnSpan = Tracer.createSpan(TokenUtils.class, "verifyTokenAgainstMetadata");

		// Defaults to false so that only online metadata can switch verification to the raw public
		// key.
		Boolean validationType = false;
		PublicKey publicKey = null;
		X509Certificate cert = null;

		try {
			if (isOffline) {
				// Offline requests are always validated against the certificates from the certificate store
				cert = "accounts".equalsIgnoreCase(acs) ? certificateStore.get("accounts_cert")
						: certificateStore.get("trust_cert");
			} else {
				// Get the token metadata
				Metadata metadata = metadataResolver.getMetadata(issuerUriWithIssMeta, tenantContext);
				// Runs before any key is read, so a token whose acs or issuer disagrees with the
				// metadata fails before its signature is checked.
				metadataResolver.validateMetadataAgainstToken(metadata, tokenObjInternal, acs, issuer, tenantContext);
				validationType = metadata.getValidationType();
				publicKey = metadata.getPublicKey();
				cert = metadata.getPublicX509Cert();
			}

			// Verify the token with the public key or the certificate, depending on the validation type
			if (validationType) {
				tokenValidator.verifyToken(tokenObjInternal, publicKey);
			} else {
				tokenValidator.verifyToken(tokenObjInternal, cert);
			}
		} catch (ExpiredTokenException e) {
			// Expiry is reported with its own result code; every other verification failure maps
			// to FAILURE_INVALID_TOKEN below.
			ExceptionUtils.throwGatewayException(ResultCode.FAILURE_GATEWAY_TOKEN_EXPIRED, e, this.tenantContext);
		} catch (InvalidTokenException e) {
			ExceptionUtils.throwGatewayException(ResultCode.FAILURE_INVALID_TOKEN, e, this.tenantContext);
		} finally {
			// Runs on every exit, including the exceptions raised above, so the span is always
			// closed.
			Tracer.stopSpan(temnSpan);
		}

	}

	/**
	 * Only parses the token; no signature or issuer check happens here. Parse failures are logged
	 * and raised as FAILURE_GATEWAY_ERR_TOKEN_DESER.
	 */
	public IToken deserializeToken(String authToken) throws GatewayException {
		IToken token = null;
		try {
			// Token Deserialization
			token = tokenValidator.buildToken(authToken);
			LOGGER.D().debugLog(Logger.T,
					CustomLogger.logMsg(this.tenantContext, "Token de-serialization succeeded"));
		} catch (InvalidTokenException e) {
			LOGGER.E().errorLog(Logger.T,
					CustomLogger.logMsg(this.tenantContext, "InvalidToken Exception occured"), e);
			ExceptionUtils.throwGatewayException(ResultCode.FAILURE_GATEWAY_ERR_TOKEN_DESER, e, this.tenantContext);
		}
		return token;
	}

	/**
	 * The cache holds the serialized token string, which is parsed again on each hit to check
	 * expiry. Returns null for a miss or an expired token. A stored string that no longer parses
	 * raises a GatewayException instead of returning null.
	 */
	public String getCachedToken(String key) throws GatewayException {
		String cachedToken = GatewayCacheManager.getCache().get(key, this.tenantContext);
		if (cachedToken == null) {
			return null;
		}
		LOGGER.D().debugLog(Logger.T,
				CustomLogger.logMsg(this.tenantContext, "getCachedToken:: token found in cache. checking expiry"));
		IToken deserializedToken = deserializeToken(cachedToken);
		if (deserializedToken.isValid()) {
			LOGGER.D().debugLog(Logger.T,
					CustomLogger.logMsg(this.tenantContext, "getCachedToken:: token not expired, returning cached token"));
			return cachedToken;
		}

		LOGGER.D().debugLog(Logger.T,
				CustomLogger.logMsg(this.tenantContext, "getCachedToken:: token expired, removing cached token"));
		// Evicts the expired entry, so the next lookup for this key misses without parsing.
		GatewayCacheManager.getCache().remove(key, this.tenantContext);
		return null;
	}
	
	/**
	 * Checks run in this order. If acs is "accounts" in any case and the token issuer matches
	 * accountsAuthUrl, accountsAuthUrl is returned. Otherwise, if acs equals accountId ignoring
	 * case and the issuer matches trustAuthUrl, trustAuthUrl is returned. Any other token needs
	 * both envGuid and hostName so the remote trust group can be consulted.
	 */
	public URI validateAndGetIssuerUrl(URI accountsAuthUrl, URI trustAuthUrl, String acs, String accountId,
			String envGuid, String hostName, IToken token) throws GatewayException {

		Optional<TemnSpan> temnSpan = Tracer.createSpan(TokenUtils.class, "validateAndGetIssuerUrl");

		// A trailing slash is stripped, and the issuer must parse both as a URL and as a URI, or
		// FAILURE_GATEWAY_INVALID_AUTH_URL is raised.
		URI tokenIssuer = URIUtils.validateAndGetUrl(token.getIssuer());

		// Rejected first because the branches below call equalsIgnoreCase on acs.
		if (CommonUtils.isNullOrBlank(acs)) {
			String msg = ResultCode.FAILURE_INVALID_TOKEN.getMessage() + ": _acs is blank";
			ExceptionUtils.throwGatewayException(msg, ResultCode.FAILURE_INVALID_TOKEN, null, this.tenantContext);
		}

		// Accounts Issuer Token (not promoted)
		if (acs.equalsIgnoreCase("accounts") && CommonUtils.compareURIs(tokenIssuer, accountsAuthUrl)) {
			Tracer.stopSpan(temnSpan);
			return accountsAuthUrl;
		}
		// Trust Security Group Token (promoted) 
		else if (acs.equalsIgnoreCase(accountId) && CommonUtils.compareURIs(tokenIssuer, trustAuthUrl)) {
			Tracer.stopSpan(temnSpan);
			return trustAuthUrl;
		} 
		
		// Else...
		else if (StringUtils.isAnyBlank(envGuid, hostName)) {
			String msg = String.format(ResultCode.FAILURE_GATEWAY_ISSUER_NOT_TRUSTED.getMessage(), this.tenantContext.getTenantId(),
					tokenIssuer, trustAuthUrl, accountsAuthUrl);
			LOGGER.E().errorLog(Logger.T, msg);
			ExceptionUtils.throwGatewayException(msg, ResultCode.FAILURE_GATEWAY_ISSUER_NOT_TRUSTED, null,
					this.tenantContext);
		}

		// On success this returns the token's own issuer, not either configured URL.
		URI result = verifyTokenIssuerIsTrustedServer(accountsAuthUrl, trustAuthUrl, envGuid, hostName, token, tokenIssuer);
		Tracer.stopSpan(temnSpan);
		return result;
	}

	/**
	 * Any GatewayException from the fetch is only logged at debug level. An unreachable trust
	 * service and an issuer absent from the group therefore both end in the same not-trusted error
	 * below.
	 */
	private URI verifyTokenIssuerIsTrustedServer(URI accountsAuthUrl, URI trustAuthUrl, String envGuid, String hostName,
			IToken token, URI tokenIssuer) throws GatewayException {

		Optional<TemnSpan> temnSpan = Tracer.createSpan(TokenUtils.class, "verifyTokenIssuerIsTrustedServer");

		try {
			TrustSecurityGroupDTO trustedIssuers = fetchTrustSecurityGroupInfo(envGuid, trustAuthUrl, hostName,
					this.tenantContext);
			// The membership test is given the raw issuer claim, not the slash-trimmed URI.
			if (trustedIssuers != null && trustedIssuers.isTrustedUrl(token.getIssuer())) {
				LOGGER.D().debugLog(Logger.T, "Token issuer is a trusted server");
				return tokenIssuer;
			}
		} catch (GatewayException e) {
			LOGGER.D().debugLog(Logger.T, "failed to fetch trusted issuers from auth: " + e.getMessage());
		} finally {
			Tracer.stopSpan(temnSpan);
		}

		String msg = String.format(ResultCode.FAILURE_GATEWAY_ISSUER_NOT_TRUSTED.getMessage(), this.tenantContext.getTenantId(),
				tokenIssuer, trustAuthUrl, accountsAuthUrl);

		ExceptionUtils.throwGatewayException(msg, ResultCode.FAILURE_GATEWAY_ISSUER_NOT_TRUSTED, null, this.tenantContext);
		return null;
	}
	
	/**
	 * Results are cached under "trustedIssuers::" plus envGuid, so callers with the same envGuid
	 * share one cached group regardless of host name. A cache hit skips the HTTP call entirely.
	 */
	public TrustSecurityGroupDTO fetchTrustSecurityGroupInfo(String envGuid, URI trustAuthUrl, String featureHostName, TenantContext tenantCtxt) throws GatewayException {
		if (StringUtils.isAnyBlank(featureHostName, envGuid)) {
			String msg = "feature host_name and envGuid are required to fetch trust group info. host_name: "
							+ featureHostName + ", envGuid: " + envGuid;
			LOGGER.E().errorLog(Logger.T, msg);
			ExceptionUtils.throwGatewayException(msg, ResultCode.FAILURE_INVALID_INPUT, null, tenantCtxt);
		}
	
		// For example, with a trust URL path of "/auth/" and envGuid "e1", concat joins the paths
		// to "/auth//api/v1/..." and then collapses the double slash, giving
		// "/auth/api/v1/s2s_trust_security_group/e1".
		URIBuilder trustSecurityGroupUrl = URIUtils.concat(trustAuthUrl, "/api/v1/s2s_trust_security_group/" + envGuid);
	
		String cacheKey = "trustedIssuers::" + envGuid;
	
		TrustSecurityGroupDTO trustSecurityGroupInfo =
				 GatewayCacheManager.getCache().get(cacheKey, tenantCtxt);
		if (trustSecurityGroupInfo != null) {
			return trustSecurityGroupInfo;
		}
	
		try {
			HttpGet request = new HttpGet(trustSecurityGroupUrl.build());
			// The feature host name is sent as a host-name header alongside the environment id
			// carried in the path.
			request.addHeader("X-Kony-HostName", featureHostName);
	
			String response = svcHelper.getResponse(request, ResultCode.FAILURE_EXCEPTION, tenantCtxt);
			trustSecurityGroupInfo = JsonUtils.extractDTOFromJsonString(response, TrustSecurityGroupDTO.class);
			// Stored without a duration argument, unlike the session index entries that pass one.
			GatewayCacheManager.getCache().set(cacheKey, trustSecurityGroupInfo, tenantCtxt);
		} catch (URISyntaxException | IOException e) {
			// A bad URL or an I/O failure is raised as an untrusted-issuer error;
			// verifyTokenIssuerIsTrustedServer catches it and logs it.
			ExceptionUtils.throwGatewayException(ResultCode.FAILURE_GATEWAY_ISSUER_NOT_TRUSTED, e, tenantCtxt);
		}
	
		return trustSecurityGroupInfo;
	}

	/**
	 * Expiry is checked before the cache, so an expired token is never answered from cache; the
	 * key is evicted and its session's keys are cleared. The cache is bypassed when isRefresh is
	 * true. The fresh response is not written to the cache here; getBaseProfile stores it
	 * afterwards.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> doAuthenticatedHttpGetRequest(IToken token, String serializedInputToken, String key,
			boolean isRefresh, URI requestUri, ResultCode failureErrorCode) throws GatewayException {

		Optional<TemnSpan> temnSpan = Tracer.createSpan(TokenUtils.class, "doAuthenticatedHttpGetRequest");

		validateExpiry(token, key);

		// Check in the cache before
		Map<String, Object> objToReturn = GatewayCacheManager.getCache().get(key, this.tenantContext);

		if (objToReturn != null && !isRefresh) {
			Tracer.stopSpan(temnSpan);
			return objToReturn;
		}

		HttpGet request = new HttpGet(requestUri);

		// Attach Authorization with the client token
		String response = svcHelper.getResponseWithAuthorization(request, serializedInputToken, failureErrorCode,
				this.tenantContext);

		// flexjson turns the top-level JSON object of the response into a map; the unchecked
		// generic cast is what the annotation above suppresses.
		objToReturn = new JSONDeserializer<Map<String, Object>>().deserialize(response);

		Tracer.stopSpan(temnSpan);

		return objToReturn;
	}
	
	/**
	 * Validate the provided token expiry
	 * 
	 * @param token
	 * @param key cache key removed when the token is expired
	 * @return <code>true</code> if the token is not yet expired
	 * @throws GatewayException if the token is expired
	 */
	public boolean validateExpiry(IToken token, String key) throws GatewayException {
		// On expiry, the side effects happen in this order: the entry under key is removed, then
		// every token key recorded against the token's "_session_id" claim is removed, and only
		// then is the exception raised.
		if (token.isValid()) {
			return true;
		} else {
			LOGGER.E().errorLog(Logger.T, CustomLogger.logMsg(this.tenantContext, "Token Expired !! Expiry :" + token.getExpiresAt()
					+ " Now :" + new Date().toString()));

			// Clear the cache
			GatewayCacheManager.getCache().remove(key, this.tenantContext);
			//Clean up Session IDs from the Token
			cleanupTokensInGatewayCacheBySessionId((String)token.getClaim("_session_id"));
			// Throw a new exception
			ExceptionUtils.throwGatewayException(ResultCode.FAILURE_GATEWAY_TOKEN_EXPIRED, null, this.tenantContext);
		}
		return true;
	}

	/**
	 * Fetches Base Profile
	 * 
	 * @param serializedInputToken
	 * @return object of {@link BaseProfile}
	 */
	public BaseProfile getBaseProfile(IToken inputToken, String serializedInputToken, Boolean isOffline) {
		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(this.tenantContext, "getBaseProfile::"));

		// Offline, the profile comes from the token's "_profile" claim and no network call is
		// made.
		if(isOffline) {
			return getBaseProfile(inputToken);
		} else {
			try {

				// Anonymous tokens get a synthesized profile without any HTTP call. The email
				// takes the form anonymous@<tenantId>.<issuer host>.
				if(isAnonymousToken(inputToken)) {
					String email = String.format("%s@%s.%s", "anonymous", 
							tenantContext.getTenantId(), new URI(inputToken.getIssuer()).getHost());
					return new BaseProfile("anonymous", email, "Anonymous", "User", null, null);
				}

				// The profile endpoint is the issuer URL with "/profile" appended to its path.
				URI profileUri = URIUtils
						.buildQuietly(URIUtils.concat(new URI(inputToken.getIssuer()), "/profile"));
				String jwtId = inputToken.getId();
				// For example, a token id of "abc" gives the cache key "abc_PROFILE".
				String profileKey = jwtId.concat("_PROFILE");
				Map<String, Object> profileResponse = doAuthenticatedHttpGetRequest(inputToken, serializedInputToken, profileKey, 
						false, profileUri, ResultCode.FAILURE_GATEWAY_ERR_GET_PROFILE);
				BaseProfile profile = constructBaseProfileFromResponse(profileResponse);
				// Stores the raw response map rather than the BaseProfile, so a later cache hit in
				// doAuthenticatedHttpGetRequest returns the same map shape.
				saveBaseProfileInCache(profileResponse, profileKey);

				return profile;
			} catch (URISyntaxException e) {
				LOGGER.E().errorLog(Logger.T, CustomLogger.logMsg(this.tenantContext,  "Exception while fetching User Profile"), e);
			} catch (GatewayException e) {
				LOGGER.E().errorLog(Logger.T, CustomLogger.logMsg(this.tenantContext,  "Gateway Exception while fetching User Profile"), e);
			}
			// Reached after a logged URI or gateway failure, so online callers must handle a null
			// profile.
			return null;
		}		

	}

	/**
	 * Reads lowercase keys. A missing key leaves its field null, and a non-string value throws
	 * ClassCastException.
	 */
	static BaseProfile constructBaseProfileFromResponse(Map<String, Object> baseProfileMap) {

		BaseProfile profile = new BaseProfile();
		profile.setEmail((String) baseProfileMap.get("email"));
		profile.setFirstName((String) baseProfileMap.get("firstname"));
		profile.setLastName((String) baseProfileMap.get("lastname"));
		profile.setUserId((String) baseProfileMap.get("userid"));
		profile.setImageUrl((String) baseProfileMap.get("imageurl"));
		profile.setProfileUrl((String) baseProfileMap.get("profileurl"));
		return profile;
	}

	private void saveBaseProfileInCache(Map<String, Object> baseProfile, String key) {
		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(this.tenantContext, "getBaseProfile succeeded, putting it in cache: key -" + key));
		GatewayCacheManager.getCache().set(key, baseProfile, this.tenantContext);
		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(this.tenantContext, "exit"));
	}
	
	/**
	 * Pings only when three conditions all hold: the issuer equals accountsAuthUrl under
	 * URI.equals (not the looser compareURIs used elsewhere), concurrent sessions are disabled,
	 * and the request is online. The response body is discarded, and FAILURE_SESSION_INVALID is
	 * passed as the failure code.
	 */
	public void pingAuthServiceIfIssuerIsAccounts(URI issuer, boolean isOffline, URI accountsAuthUrl, URI pingURI, String authToken) throws GatewayException {
		if(!issuer.equals(accountsAuthUrl) || !gatewayHttpParams.isConcurrentSessionsDisabled() || isOffline)
			return;
		
		HttpPost authPingRequest = new HttpPost(pingURI);
		svcHelper.getResponseWithAuthorization(authPingRequest, authToken, ResultCode.FAILURE_SESSION_INVALID,
				tenantContext);
	}
	
	/**
	 * The session entry holds a JSON array of token cache keys. Each listed key is removed, then
	 * the session entry itself is removed.
	 */
	public void cleanupTokensInGatewayCacheBySessionId(String sessionId) throws GatewayException {
		
		GatewayCache gatewayCache = GatewayCacheManager.getCache();
		
		// Unlike the other cache users in this class, this method tolerates a cache that is not
		// yet available.
		if(gatewayCache == null) {
			LOGGER.E().errorLog(Logger.T, "Gateway Cache is not yet ready. Nothing to clear. Returning.");
			return;
		}
		
		if(StringUtils.isEmpty(sessionId)) {
			LOGGER.E().errorLog(Logger.T, "SessionId null. Returning.");
			return;
		}
		
		String tokenKeysStr = gatewayCache.get(sessionId, getTenantContext());
		// A missing entry is treated as an empty array, so only the session entry itself is
		// removed.
		tokenKeysStr = StringUtils.isEmpty(tokenKeysStr) ? new JSONArray().toString() : tokenKeysStr;
		
		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(this.tenantContext, "token keys cached=" + tokenKeysStr));
		try {
			JSONArray tokenKeysJSonArray = new JSONArray(tokenKeysStr);
			IntStream
				.range(0, tokenKeysJSonArray.length())
				.mapToObj(i->tokenKeysJSonArray.getString(i))
				.forEach(p->GatewayCacheManager.getCache().remove(p, getTenantContext()));
		}catch(JSONException e) {
			// Keys removed before the parse error stay removed, and the session entry is still
			// deleted afterwards.
			LOGGER.E().errorLog(Logger.T, CustomLogger.logMsg(this.tenantContext, "JWTID Cache corruption exception"), e);
		}
		/* remove the session entry itself */
		gatewayCache.remove(sessionId, getTenantContext());
	}
	
	public Boolean isTokenSessionClearanceType(IToken token) {
		if(token != null) {
			String sessionType = (String)token.getClaim("_session_type");
			// Only the exact, case-sensitive value "clearSessions" marks a clearance token; a null
			// token or claim yields false.
			return StringUtils.equals("clearSessions", sessionType);
		}
		
		return false;
	}
	
	/**
	 * Handles two token shapes. In a clearance token, "_session_id" is Base64 of a JSON object
	 * whose "sessionIds" array lists the sessions to clear. In any other token, "_session_id" is
	 * one plain session id. Bad Base64 (IllegalArgumentException) or bad JSON is logged and
	 * ignored.
	 */
	public void cleanupSessionIdsInToken(String authToken) throws GatewayException {
		
		if(StringUtils.isBlank(authToken)) {
			return;
		}
		
		// The fresh instance takes this one's tenant context, so the cleanups below run with it.
		TokenUtils tokenUtils = new TokenUtils();
		tokenUtils.setTenantContext(this.tenantContext);
		IToken tokenObjInternal = deserializeToken(authToken);
		
		if(isTokenSessionClearanceType(tokenObjInternal)) {
			String sessionIdsContainerStringBase64 = (String)tokenObjInternal.getClaim("_session_id");
			
			if(StringUtils.isBlank(sessionIdsContainerStringBase64)) {
				return;
			}
			try {
				String sessionIdsContainerString = new String(Base64.getDecoder().decode(sessionIdsContainerStringBase64), StandardCharsets.UTF_8);
				JSONObject sessionIdsContainer =  new JSONObject(sessionIdsContainerString);
				
				// A container without "sessionIds" clears nothing.
				if(sessionIdsContainer.has("sessionIds")) {
					JSONArray sessionIdsJsonArray = sessionIdsContainer.getJSONArray("sessionIds");
					int sessionIdsJsonArrayCount = sessionIdsJsonArray.length();
					for(int i=0;i<sessionIdsJsonArrayCount;i++) {
						tokenUtils.cleanupTokensInGatewayCacheBySessionId(sessionIdsJsonArray.getString(i));
					}
				}
				
			} catch (JSONException | IllegalArgumentException e) {
				LOGGER.E().errorLog(Logger.T, CustomLogger.logMsg(this.tenantContext, "Session clearance token incorrect format"), e);
			}
		}else {
			String sessionId = (String)tokenObjInternal.getClaim("_session_id");
			tokenUtils.cleanupTokensInGatewayCacheBySessionId(sessionId);
		}
		
	}
	
	/**
	 * Appends tokenKey to the session's array only if it is absent. For example, with ["k1"]
	 * stored, adding "k2" writes ["k1","k2"] with the given lifetime, while adding "k1" again
	 * writes nothing and leaves the existing lifetime unchanged.
	 */
	public void addTokenKeyAgainstSessionIdInGatewayCache(String sessionId, String tokenKey, int tokenCacheDurationInSeconds) {
		String tokenKeysJsonArrayStr = GatewayCacheManager.getCache().get(sessionId, getTenantContext());
		tokenKeysJsonArrayStr = StringUtils.isEmpty(tokenKeysJsonArrayStr) ? new JSONArray().toString(): tokenKeysJsonArrayStr;
		
		JSONArray tokenKeysJsonArrayTemp = null;
		try {
			tokenKeysJsonArrayTemp = new JSONArray(tokenKeysJsonArrayStr);
		}catch(JSONException e) {
			LOGGER.E().errorLog(Logger.T, CustomLogger.logMsg(this.tenantContext, "JWTID Cache corruption exception"), e);
			// An unparseable stored value is replaced by a new array, so the rewritten entry keeps
			// only the new key.
			tokenKeysJsonArrayTemp = new JSONArray();
		}
		
		JSONArray tokenKeysJsonArray = tokenKeysJsonArrayTemp;
		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(this.tenantContext, "existing token keys=" + tokenKeysJsonArray.toString()+" against sessionId"+sessionId));
		
		boolean containsTokenKey = IntStream
			.range(0, tokenKeysJsonArray.length())
			.mapToObj(i->tokenKeysJsonArray.getString(i))
			.collect(Collectors.toList())
			.contains(tokenKey);
		
		if(!containsTokenKey) {
			LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(this.tenantContext, "token key "+tokenKey+" not present against sessionId"+sessionId));
			tokenKeysJsonArray.put(tokenKey);
			GatewayCacheManager.getCache().set(sessionId, tokenKeysJsonArray.toString(), tokenCacheDurationInSeconds, getTenantContext());
		}
		
		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(this.tenantContext, "token key already cached"+tokenKey+" against sessionId "+sessionId));
	}
	
	/**
	 * Unlike the online path, a missing "_profile" claim yields an empty BaseProfile rather than
	 * null.
	 */
	private BaseProfile getBaseProfile(IToken inputToken) {
		BaseProfile baseProfile = new BaseProfile();
		@SuppressWarnings("unchecked")
		Map<String, Object> baseProfileMap = (Map<String, Object>)inputToken.getClaim("_profile");
		
		if(baseProfileMap!= null) {
			baseProfile = constructBaseProfileFromResponse(baseProfileMap);
		}
		
		return baseProfile;
	}	
	
	private boolean isAnonymousToken(IToken inputToken) {
		if(inputToken != null) {
			// All three must hold: the puid equals the anonymous constant, the "_idp" claim is
			// blank, and "_prov_userid" equals "anonymous" ignoring case.
			return (inputToken.getPuid() == TokenConstants.ANONYMOUS_USER_PUID.longValue() && StringUtils.isBlank((String)inputToken.getClaim("_idp")) && 
					StringUtils.equalsAnyIgnoreCase((String)inputToken.getClaim("_prov_userid"), "anonymous"));
		}
		
		return false;
	}
}
