/*
 * Runs an HttpCustom request on a freshly built Apache HttpClient and turns the result into a
 * JAX-RS Response. execute is the entry point that does not throw: it calls invoke, logs the
 * outcome by status family, and turns failures into 504 or 500 responses that carry the exception
 * message. invoke configures the client from the method object (connection manager, credentials,
 * user agent, cookies and proxy) and follows a 302 reply by rewriting the method's URL and
 * recursing. It then copies the status, the body and, on request, the headers or cookies into the
 * Response before the HTTP response and the client are closed.
 */
package com.wellato.mobilefabric.util.restclient;

import static org.apache.http.HttpStatus.SC_MOVED_TEMPORARILY;

import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.util.HttpCustom;
import com.wellato.mobilefabric.util.HttpUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class RestCallHelper {

    private static final Logger LOGGER = Logger.getLogger(RestCallHelper.class);
    private static final String LOCATION = "Location";
    // The HTTP client's own default hop limit for the redirects it follows.
    private static final int MAX_REDIRECTS = RequestConfig.DEFAULT.getMaxRedirects();

    /**
     * Request failures never escape: any Exception from invoke ends up as a Response, so callers
     * check the status instead of catching.
     */
    public Response execute(HttpCustom method) {
        Response apiResponse;
        try {
            apiResponse = invoke(method);
            logResponse(method.getMethod(), method.getURI().toString(), apiResponse);
        } catch (NoHttpResponseException e) {
            apiResponse = toTimeoutResponse(method.getMethod(), method.getURI().toString(), e);
        } catch (Exception e) {
            // This also catches the ClientProtocolException raised at the redirect limit, so a
            // redirect loop yields a 500 carrying that message.
            apiResponse = toResponse(method.getMethod(), method.getURI().toString(), e);
        }
        return apiResponse;
    }

    /**
     * The throwing variant, which starts the redirect count at zero.
     */
    public Response invoke(HttpCustom method) throws IOException {
        return invoke(method, 0);
    }

    private Response invoke(HttpCustom method, int redirects) throws IOException {
        LOGGER.I().infoLog(Logger.T, method.getMethod());
        // A new client is built on every call, including each redirect hop, so the settings from
        // the method object are applied again each time.
        HttpClientBuilder clientBuilder = createClientBuilder();
        addConnectionManagerToClientBuilder(clientBuilder, method);
        addCredentialsProviderToClientBuilder(clientBuilder, method);
        addUserAgentToClientBuilder(clientBuilder, method);
        addCookiesToClientBuilder(clientBuilder, method);
        method.addProxyDetailsToClientBuilder(clientBuilder);
        CloseableHttpClient httpclient = clientBuilder.build();
        try {
            CloseableHttpResponse response = httpclient.execute(method, method.getHttpContext());
            try {
                // Only a 302 is followed here; the redirect target replaces the method's URL and
                // the whole call is repeated with the same method object, at most MAX_REDIRECTS
                // times, so a redirect loop ends in an error response.
                if (redirectionNeeded(response)) {
                    // redirects counts the hops already followed. With a limit of 2, the first and
                    // second 302 are followed, and the third arrives with redirects equal to 2 and
                    // throws.
                    if (redirects >= MAX_REDIRECTS) {
                        throw new ClientProtocolException("Maximum redirects (" + MAX_REDIRECTS + ") exceeded");
                    }
                    updateMethodWithRedirectedLocation(method, response);
                    // The nested call runs while this hop's response and client are still open;
                    // they are closed only as the recursion unwinds.
                    return invoke(method, redirects + 1);
                }
                // The body is read into the Response here, before the finally blocks close the
                // HTTP response and the client.
                return buildResponse(method, response);
            } finally {
                response.close();
            }
        } finally {
            httpclient.close();
        }
    }

    /**
     * A subclass can override this to supply another builder. useSystemProperties makes the client
     * honour standard JVM networking properties such as proxy settings.
     */
    protected HttpClientBuilder createClientBuilder() {
        return HttpClients.custom().useSystemProperties();
    }

    private static Response buildResponse(HttpCustom method, CloseableHttpResponse response) throws IOException {
        ResponseBuilder responseBuilder = getResponseBuilder(response);

        // Headers and cookies are exclusive. When all headers are copied, Set-Cookie values pass
        // through raw, and the cookie branch with its HttpOnly rewrite is skipped.
        if (method.needHeadersInResponse()) {
            addHeadersToResponseBuilder(responseBuilder, response);
        } else if (method.needCookiesInResponse()) {
            addCookiesToResponseBuilder(responseBuilder, response);
        }

        return responseBuilder.build();
    }

    private static ResponseBuilder getResponseBuilder(CloseableHttpResponse response) throws IOException {
        int statusCode = response.getStatusLine().getStatusCode();
        // The status is always copied; without an entity the Response has no body.
        ResponseBuilder builder = Response.status(statusCode);
        HttpEntity entityObj = response.getEntity();
        if (entityObj == null) {
            return builder;
        }
        Header contentHeader = entityObj.getContentType();
        if (contentHeader != null) {
            String contentType = contentHeader.getValue();
			// Downloadable content types keep their raw bytes under an octet-stream type, so
			// binary data is not decoded as text.
			if (HttpUtil.isDownloadable(contentType)) {
				return builder.type(MediaType.APPLICATION_OCTET_STREAM).entity(EntityUtils.toByteArray(entityObj));
			}
        }
        // EntityUtils uses the charset from the Content-Type header when there is one, and falls
        // back to UTF-8 otherwise.
        return builder.entity(EntityUtils.toString(entityObj, StandardCharsets.UTF_8));
    }

    private static boolean redirectionNeeded(HttpResponse response) {
        // Only 302 counts. Other 3xx statuses are not followed here and go through buildResponse
        // like any other reply.
        return response.getStatusLine().getStatusCode() == SC_MOVED_TEMPORARILY;
    }

    private static void updateMethodWithRedirectedLocation(HttpCustom method, HttpResponse response) {
        String redirectLocation = response.getFirstHeader(LOCATION).getValue();
        // This changes the caller's method object, so after a redirect the method keeps pointing
        // at the new location.
        method.withURL(redirectLocation);
    }

    private static void addCredentialsProviderToClientBuilder(HttpClientBuilder clientBuilder,
            HttpCustom method) {
        // Each optional setting is applied only when present; otherwise the builder keeps its
        // default.
        if (method.getCredentialsProvider() != null) {
            clientBuilder.setDefaultCredentialsProvider(method.getCredentialsProvider());
        }
    }

    private void addUserAgentToClientBuilder(HttpClientBuilder clientBuilder, HttpCustom method) {
        if (StringUtils.isNotBlank(method.getUserAgent())) {
            clientBuilder.setUserAgent(method.getUserAgent());
        }
    }

    private void addCookiesToClientBuilder(HttpClientBuilder clientBuilder, HttpCustom method) {
        List<Cookie> cookies = method.getCookies();
        if (cookies != null && !cookies.isEmpty()) {
            // A new store is made for each build; a null or empty list leaves the builder's
            // default cookie store.
            CookieStore cookieStore = new BasicCookieStore();
            for (Cookie cookie : cookies) {
                cookieStore.addCookie(cookie);
            }
            clientBuilder.setDefaultCookieStore(cookieStore);
        }
    }

    private static void addHeadersToResponseBuilder(ResponseBuilder builder, CloseableHttpResponse response)
            throws IOException {
        Header[] allHeaders = response.getAllHeaders();
        if (allHeaders != null) {
            for (Header eachHeader : allHeaders) {
                builder.header(eachHeader.getName(), eachHeader.getValue());
            }
        }
    }

    private static void addCookiesToResponseBuilder(ResponseBuilder builder, CloseableHttpResponse response)
            throws IOException {
        Header[] allHeaders = response.getAllHeaders();
        if (allHeaders != null) {
            for (Header eachHeader : allHeaders) {
                addCookieOrHeader(builder, eachHeader);
            }
        }
    }

    private static void addCookieOrHeader(ResponseBuilder builder, Header header) {
        // Set-Cookie in any letter case is rebuilt with HttpOnly. Other headers whose name
        // contains "cookie" in any case, such as Cookie, are copied as they are, and all remaining
        // headers are dropped.
        if (CookiesUtil.SET_COOKIE.equalsIgnoreCase(header.getName())) {
            CookiesUtil.addCookiesToResponseBuilder(builder, header);
        } else if (header.getName().toLowerCase().contains("cookie")) {
            builder.header(header.getName(), header.getValue());
        }
    }

    private static void addConnectionManagerToClientBuilder(HttpClientBuilder clientBuilder, HttpCustom method) {
        if (method.getConnectionManager() != null) {
            clientBuilder.setConnectionManager(method.getConnectionManager());
            // With a shared manager, closing the client in invoke leaves the connection manager
            // open.
            clientBuilder.setConnectionManagerShared(method.isConnectionManagerShared());
        }
    }

    private static void logResponse(String method, String url, Response response) {

        int familyGroup = 100;
        // Integer division groups statuses by family: 204 / 100 = 2 counts as success, while 302 /
        // 100 = 3 and 404 / 100 = 4 are logged as errors together with the body.
        boolean success = response.getStatus() / familyGroup == 2;

        if (success) {
            LOGGER.D().debugLog(Logger.T, "{} call to '{}' was successfull", method, url);
        } else {
            LOGGER.E().errorLog(Logger.T, "{} call to '{}' failed with status code {}. Details: {}", method,
                    url, response.getStatus(), response.getEntity());
        }

    }

    private static Response toResponse(String method, String url, Exception ex) {
        LOGGER.E().errorLog(Logger.T, "{} call to '{}' failed with error: {}", method, url, ex.getMessage());
        LOGGER.E().errorLog(Logger.T, "{}", ex);
        // Status 500 with the exception message as the body; getMessage may return null, so the
        // body can be empty.
        return Response.serverError().entity(ex.getMessage()).build();
    }

    private static Response toTimeoutResponse(String method, String url, Exception ex) {
        LOGGER.E().errorLog(Logger.T, "{} call to '{}' failed with error: {}", method, url, ex.getMessage());
        LOGGER.E().errorLog(Logger.T, "{}", ex);
        // The same as toResponse, but with status 504 for a server that closed the connection
        // without answering.
        return Response.status(HttpStatus.SC_GATEWAY_TIMEOUT).entity(ex.getMessage()).build();
    }

}
