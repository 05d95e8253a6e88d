/*
 * Builds and runs one HTTP request through a fluent API on top of Apache HttpClient's
 * entity-enclosing request base, for any method name given at construction. The with* methods set
 * the URI, query parameters, headers, entity, credentials and connection options. The getters
 * expose the options that are not headers to RestCallHelper, which performs the call inside
 * execute. Construction already tags the request with a request-id header and, when one is set, a
 * log-level override header. Instances are mutable and are not meant to be shared between threads.
 */
package com.wellato.mobilefabric.util;

import com.wellato.mobilefabric.logger.DiagnosticContext;
import com.wellato.mobilefabric.logger.DynamicLogManager;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.util.restclient.CredentialsProviderFactory;
import com.wellato.mobilefabric.util.restclient.HttpEntityBuilder;
import com.wellato.mobilefabric.util.restclient.RestCallHelper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.UUID;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.annotation.Contract;
import org.apache.http.annotation.ThreadingBehavior;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.Level;

@Contract(threading = ThreadingBehavior.UNSAFE)
public class HttpCustom extends HttpEntityEnclosingRequestBase {
	
	private static final Logger LOGGER = Logger.getLogger(HttpCustom.class);
	private static final Random RANDOM = new Random();
	
    /**
     * Returned by getMethod, so the request uses this name as its verb; any non-blank string is
     * accepted.
     */
    private final String method;
    
    private final RestCallHelper restCallHelper;
    
	private boolean cookiesInResponse;
	private boolean headersInResponse;
	
	private CredentialsProvider credentialsProvider;
	
	private HttpContext httpContext;
	private HttpClientConnectionManager connManager;
	private boolean connectionManagerShared;
	
	private String userAgent;
	/**
	 * Counts total attempts, not retries: the default of 1 means a single call with no retry.
	 */
	private int maxTriesForTimeout = 1;
	private List<Cookie> cookies;
	
	protected HttpCustom(final String method, final RestCallHelper restCallHelper) {
		super();
		if (StringUtils.isBlank(method)) {
            throw new IllegalArgumentException("method name cannot be null or empty.");
        }
		if (restCallHelper == null) {
            throw new IllegalArgumentException("restCallHelper cannot be null.");
        }
        this.method = method;
        this.restCallHelper = restCallHelper;
        // These headers are added when the request is built, not when it is executed, so they
        // reflect the diagnostic context and log level current at construction.
        addKonyRequestId();
        addKonyLogLevel();
    }

	@Override
	public String getMethod() {
		return method;
	}
	
	@Override
	public String toString() {
		String debugInfo = "";
		// Headers and entity are rendered only at debug level. Any failure while reading the
		// entity leaves debugInfo empty.
		if (LOGGER.D().isDebugEnabled()) {
			try {
				debugInfo = String.format("%s, Entity: '%s'", Arrays.toString(getAllHeaders()),
						getEntity() == null ? "" : EntityUtils.toString(getEntity()));
			} catch (Exception e) {
				// ignore
			}
		}
		return String.format("%s %s %s", getMethod(), getURI(), debugInfo);
	}
	
	public Response execute() {
		int numTries = 0;
		Response response;
		// With maxTriesForTimeout 3, two 504 responses followed by a 200 give three calls, and the
		// 200 is returned. If all three calls time out, the third timeout response is returned. A
		// value of 0 or less still makes exactly one call.
		do {
			if (++numTries > 1) {
				LOGGER.I().infoLog(Logger.T, "Retrying ({} of {}) {}", numTries, maxTriesForTimeout, this);
			}
			
			// Retried while the response is a timeout and tries remain
			response = restCallHelper.execute(this);
		} while (numTries < maxTriesForTimeout && isTimeout(response.getStatus()));
		return response;
	}
	
	public HttpCustom withHttpContext(final HttpContext requestHttpContext) {
		this.httpContext = requestHttpContext;
		return this;
	}
	
	public HttpCustom withURL(final String url) {
		setURI(URI.create(url));
		return this;
	}
    
	public HttpCustom withEntity(final HttpEntity entity) {
		setEntity(entity);
		return this;
	}
	
	public HttpCustom withJsonPayload(final String payload) {
		return withEntity(HttpEntityBuilder.stringEntity(payload)).
				withContentTypeHeader("application/json");
	}
	
	public HttpCustom withQueryParameter(final String name, final String value) {
		// Appends to the query of the current URI rather than replacing it. A later withURL sets a
		// new URI and drops parameters added before it.
		buildUrl(Arrays.asList(new BasicNameValuePair(name, value)));
		
		return this;
	}
	
	public HttpCustom withQueryParameters(final Map<String, String> queryParamsMap) {
		if (queryParamsMap == null || queryParamsMap.size() == 0) {
			return this;
		}
		List<NameValuePair> queryParamPairs = new LinkedList<>();
		for (Entry<String, String> entry : queryParamsMap.entrySet()) {
            queryParamPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}

		buildUrl(queryParamPairs);
		return this;
	}
	
	public HttpCustom withMultipleKeyQueryParameters(final Map<String, List<String>> queryParamsMap) {
		if (queryParamsMap == null || queryParamsMap.size() == 0) {
			return this;
		}
		List<NameValuePair> queryParamPairs = new LinkedList<>();
		for (Entry<String, List<String>> entry : queryParamsMap.entrySet()) {
			List<String> values = entry.getValue();
			// Each value becomes its own pair, so a=[1,2] yields a=1&a=2, and an empty list adds
			// nothing for that key.
			for (String value : values) {
				queryParamPairs.add(new BasicNameValuePair(entry.getKey(), value));
			}
		}

		buildUrl(queryParamPairs);
		return this;
	}

	public HttpCustom withAuthorizationHeader(final String authToken) {
		// addHeader appends, so calling this twice sends two values for each header.
		// withBasicAuthentication removes both of these headers.
		addHeader("Authorization", authToken);
		addHeader("X-Kony-Authorization", authToken);
		return this;
	}
	
	public HttpCustom withAcceptHeader(final String acceptType) {
		addHeader("Accept", acceptType);
		return this;
	}
	
	public HttpCustom withContentTypeHeader(final String contentType) {
		addHeader("Content-Type", contentType);
		return this;
	}
	
	public HttpCustom withAdditionalHeader(final String name, final String value) {
		addHeader(name, value);
		return this;
	}

	public HttpCustom withAdditionalHeaders(final Map<String, String> headersMap) {
		if (headersMap != null) {
			for (final Entry<String, String> entry : headersMap.entrySet()) {
				addHeader(entry.getKey(), entry.getValue());
			}
		}
		return this;
	}
	
	public HttpCustom withBasicAuthentication(final String userName, final String password) {
		// An empty user name changes nothing. Otherwise the token headers added so far are
		// removed, but a withAuthorizationHeader call made afterwards adds them back.
		if (StringUtils.isNotEmpty(userName)) {
			credentialsProvider = CredentialsProviderFactory.createBasicAuthenticationCreds(userName, password);
			removeHeaders("Authorization");
			removeHeaders("X-Kony-Authorization");
		}
		
		return this;
	}

	public HttpCustom withCookiesInResponse(final boolean needCookiesInResponse) {
		this.cookiesInResponse = needCookiesInResponse;
		return this;
	}
	
	public HttpCustom withHeadersInResponse(final boolean needHeadersInResponse) {
		this.headersInResponse = needHeadersInResponse;
		return this;
	}
	
	public HttpCustom withTriesForTimeout(final int numTries) {
		this.maxTriesForTimeout = numTries;
		return this;
	}
	
	public void addProxyDetailsToClientBuilder(final HttpClientBuilder clientBuilder) {
		// The default implementation does nothing
	}
	
	public HttpCustom withProtocolVersion(final int majorVersion, final int minorVersion) {
		setProtocolVersion(new HttpVersion(majorVersion, minorVersion));
		return this;
	}
	
	public HttpCustom withRedirectsEnabled(final boolean redirectsEnabled) {
		// Copies the current config so that its other settings survive and only the redirect flag
		// changes.
		RequestConfig config = RequestConfig.copy(getRequestConfig())
				.setRedirectsEnabled(redirectsEnabled).build();
		setConfig(config);
		return this;
	}
	
	public HttpCustom withConnectionManager(final HttpClientConnectionManager connectionManager) {
		this.connManager = connectionManager;
		return this;
	}
	
	public HttpCustom withConnectionManagerShared(final boolean isSharedConnectionManager) {
		this.connectionManagerShared = isSharedConnectionManager;
		return this;
	}
	
	public HttpCustom withUserAgent(final String requestUserAgent) {
		this.userAgent = requestUserAgent;
		return this;
	}
	
	public HttpCustom withCookies(final List<Cookie> cookiesToSet) {
		this.cookies = cookiesToSet;
		return this;
	}
			
	public CredentialsProvider getCredentialsProvider() {
		return credentialsProvider;
	}
	
	public void setCredentialsProvider(CredentialsProvider credentialsProvider) {
		this.credentialsProvider = credentialsProvider;
	}
	
	public boolean needCookiesInResponse() {
		return cookiesInResponse;
	}
	
	public boolean needHeadersInResponse() {
		return headersInResponse;
	}
	
	public HttpContext getHttpContext() {
		return httpContext;
	}
	
	public HttpClientConnectionManager getConnectionManager() {
		return this.connManager;
	}
	
	public boolean isConnectionManagerShared() {
		return this.connectionManagerShared;
	}
	
	public String getUserAgent() {
		return userAgent;
	}
	
	public List<Cookie> getCookies() {
		return cookies;
	}
	
	protected RequestConfig getRequestConfig() {
        return getConfig();
    }
	
	private void addKonyRequestId() {
		String requestId = DiagnosticContext.getRequestId();
		if (StringUtils.isBlank(requestId)) {
			LOGGER.D().debugLog(Logger.T, "Empty X-Kony-RequestId, generating a random id");
			requestId = UUID.randomUUID().toString();
			// The generated id is stored back through setRequestId, so later reads of the request
			// id see the same value.
			DiagnosticContext.setRequestId(requestId);
		}
		// For example, request id abc becomes the header value abc;42, where the suffix is a
		// random number from 0 to 99 chosen for each request.
		addHeader("X-Kony-RequestId", getBackendRequestId(requestId));
	}
	
	private void addKonyLogLevel() {
		Level logLevelOverride = DynamicLogManager.getThreadContextLevel("KONY_LOGFILTER_LOG_LEVEL_OVERRIDE");
		// No header is sent when the override is OFF or the platform's default-off level.
		// Otherwise the level's name, such as DEBUG, is sent.
		if (logLevelOverride == Level.OFF ||
				logLevelOverride == LogLevelConstants.KONY_DEFAULT_OFF_LEVEL) {
			return;
		}
		
		addHeader("X-Kony-Log-Level-Override", logLevelOverride.toString());
	}
	
	private void buildUrl(List<NameValuePair> queryParamPairs) {
		try {
			// URIBuilder parses the current URI so the new pairs are added to its existing query.
			// A syntax error turns into an unchecked RuntimeException.
			URIBuilder uriBuilder = new URIBuilder(getURI());
            uriBuilder.addParameters(queryParamPairs);
            setURI(uriBuilder.build());
		} catch (URISyntaxException e) {
			LOGGER.E().errorLog(Logger.T, "Invalid Query Parameters are passed.");
			throw new RuntimeException("Invalid Query Parameters are passed.");
		}
	}
	
	private String getBackendRequestId(final String requestId) {
		final int maxId = 100;
		int backendRequestId = RANDOM.nextInt(maxId);
		return requestId +";"+backendRequestId;
	}
	
	private static boolean isTimeout(final int statusCode) {
		// Only 504 gateway timeout and 408 request timeout count as timeouts, so only these make
		// execute retry; other error statuses are returned at once.
		return (statusCode == HttpStatus.SC_GATEWAY_TIMEOUT) || (statusCode == HttpStatus.SC_REQUEST_TIMEOUT);
	}
	
}
