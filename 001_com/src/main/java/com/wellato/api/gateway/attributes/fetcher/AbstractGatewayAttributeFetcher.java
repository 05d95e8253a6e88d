/*
 * Fetches one provider's attributes from the trusted auth endpoint with an authenticated GET and
 * caches the result. Subclasses fix the cache-key suffix, request path, refresh flag and failure
 * code through the constructor. The token, its serialized form, the base URL and TokenUtils are
 * read from the GatewayAttributeHelper once, at construction, so each fetcher instance is bound to
 * one token. fetchAttribute builds the request URL, hands the cache key and refresh flag to
 * TokenUtils, then stores the returned map under that same key.
 */
package com.wellato.api.gateway.attributes.fetcher;

import com.wellato.api.auth.common.ResultCode;
import com.wellato.api.common.CustomLogger;
import com.wellato.api.common.IToken;
import com.wellato.api.common.TenantContext;
import com.wellato.api.gateway.GatewayException;
import com.wellato.api.gateway.util.ExceptionUtils;
import com.wellato.api.gateway.util.GatewayCacheManager;
import com.wellato.api.gateway.util.TokenUtils;
import com.wellato.api.gateway.util.URIUtils;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.fendenor.Tracer;
import com.fendenor.tracer.TemnSpan;

import java.net.URI;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.utils.URIBuilder;

/**
 * Abstract implementation for fetching gateway attributes.
 */
public abstract class AbstractGatewayAttributeFetcher implements IGatewayAttributeFetcher {

	private final String						attributeSuffix;
	private final boolean						refresh;
	private final String						attributePath;
	private final ResultCode					failureCode;

	private final IToken						token;
	private final String						serializedToken;

	private final TokenUtils					tokenUtils;
	private final URI							trustedAuthUrl;

	private static final Logger					LOGGER	= Logger.getLogger(AbstractGatewayAttributeFetcher.class);

	/**
	 * Instantiates a new abstract gateway attribute fetcher.
	 *
	 * @param attributeSuffix
	 *            the attribute suffix
	 * @param attributePath
	 *            the attribute path
	 * @param refresh
	 *            the refresh
	 * @param failureCode
	 *            the failure code
	 * @param attrHelper
	 *            the attr helper
	 */
	protected AbstractGatewayAttributeFetcher(String attributeSuffix, String attributePath,
			boolean refresh, ResultCode failureCode, GatewayAttributeHelper attrHelper) {
		this.attributeSuffix = attributeSuffix;
		this.refresh = refresh;
		this.attributePath = attributePath;
		this.failureCode = failureCode;
		this.token = attrHelper.getToken();
		this.serializedToken = attrHelper.getSerializedToken();
		this.trustedAuthUrl = attrHelper.getTrustedAuthUrl();
		this.tokenUtils = attrHelper.getTokenUtils();
	}

	/**
	 * Fetch the attributes using an authenticated http request and store them
	 * in the cache.
	 * 
	 * @param providerId provider
	 * @param tenantContext the tenant context
	 * @return the attributes value
	 * @throws GatewayException the gateway exception
	 */
	@Override
	public Map<String, Object> fetchAttribute(String providerId, TenantContext tenantContext)
			throws GatewayException {
		Optional<TemnSpan> temnSpan  = Tracer.createSpan(AbstractGatewayAttributeFetcher.class,"fetchAttribute");
		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "Enter-getAttributes::"));
		try {
			String jwtId = token.getId();
			// Key is token id + provider id + suffix, e.g. id "j1", provider "ldap", suffix
			// "_USER_ATTRIBUTES" gives "j1ldap_USER_ATTRIBUTES", the same layout
			// ClaimsResponseAttributeExtractor uses when it caches attributes.
			String cacheKey = jwtId.concat(providerId).concat(attributeSuffix);

			URIBuilder builder = URIUtils.concat(trustedAuthUrl, attributePath);
			// The provider query parameter is added only for a non-blank providerId; otherwise the
			// request goes out without it.
			builder = StringUtils.isNotBlank(providerId) ? builder.addParameter("provider", providerId) : builder;
			if (refresh) {
				LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "with refresh"));
				builder.addParameter("refresh", Boolean.TRUE.toString());
			}

			Map<String, Object> attributesResponse = tokenUtils.doAuthenticatedHttpGetRequest(token,
					serializedToken, cacheKey, refresh, URIUtils.buildQuietly(builder), failureCode);
			// The response is cached under the key built above, so later lookups for this token
			// and provider can find it.
			GatewayCacheManager.getCache().set(cacheKey, attributesResponse,tenantContext);
			LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "Exit-getAttributes::"));
			return attributesResponse;
		} catch (IllegalStateException e) {
			// IllegalStateException is turned into a GatewayException carrying this fetcher's
			// failure code; the null below is reached only if that call returns instead of
			// throwing.
			ExceptionUtils.throwGatewayException(failureCode, e,tenantContext);
			return null;
		}finally {
			// Runs on every exit, so the span is closed even when the request fails.
			Tracer.stopSpan(temnSpan);
		}
	}

}
