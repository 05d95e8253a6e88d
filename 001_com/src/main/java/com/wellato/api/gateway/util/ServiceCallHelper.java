/*
 * Sends outbound gateway HTTP requests and returns the body of a 200 response as a string, or
 * raises a GatewayException otherwise. getResponseWithAuthorization adds auth headers and
 * delegates to getResponse, which adds gateway headers and calls makeHttpCallWithRetries. That
 * method repeats the call through httpCaller while the status is a timeout, then getResponseString
 * checks the status and reads the body. Retry count and request config come from the shared
 * GatewayHttpParameters singleton, and every step is wrapped in a tracer span.
 */
package com.wellato.api.gateway.util;

import com.wellato.api.auth.common.ResultCode;
import com.wellato.api.common.CustomLogger;
import com.wellato.api.common.TenantContext;
import com.wellato.api.gateway.GatewayException;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.fendenor.Tracer;
import com.fendenor.tracer.TemnSpan;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;

public class ServiceCallHelper {
    /**
     * Singleton supplying the attempt limit and the RequestConfig used for every call.
     */
    private GatewayHttpParameters gatewayHttpParams = GatewayHttpParameters.getInstance();
    private static final Logger LOGGER = Logger.getLogger(ServiceCallHelper.class);
    /**
     * Builds a new client for each call and copies the status, headers and UTF-8 body into a
     * detached BasicHttpResponse. The copy stays readable after try-with-resources closes the
     * client; its reason phrase is null.
     */
    private HttpCaller httpCaller = new HttpCaller() {
        @Override
        public HttpResponse makeHttpCall(HttpRequestBase request, RequestConfig requestConfig) throws IOException {
            try (CloseableHttpClient client = HttpClients.custom().useSystemProperties().setDefaultRequestConfig(requestConfig).build()) {
                HttpResponse response = client.execute(request);
                HttpResponse copyResponse = new BasicHttpResponse(HttpVersion.HTTP_1_1, response.getStatusLine().getStatusCode(), null);
                copyResponse.setHeaders(response.getAllHeaders());
                copyResponse.setEntity(new StringEntity(EntityUtils.toString(response.getEntity(), "utf-8"), "utf-8"));
                return copyResponse;
            }
        }
    };

    /**
     * Any implementation must return a response whose status line and entity can still be read
     * after the call returns, because getResponseString reads them later.
     */
    public interface HttpCaller {
        HttpResponse makeHttpCall(HttpRequestBase request, RequestConfig requestConfig) throws IOException;
    }

    /**
     * Sends the token exactly as given, with no scheme prefix added, and marks the body as
     * form-urlencoded before delegating to getResponse.
     */
    public String getResponseWithAuthorization(HttpRequestBase request, String authToken, ResultCode failureErrorCode, TenantContext tenantContext) throws GatewayException {
        request.addHeader("Authorization", authToken);
        request.addHeader("Content-Type", "application/x-www-form-urlencoded");
        return getResponse(request, failureErrorCode, tenantContext);
    }

    /**
     * Returns the body only for status 200. An IOException from the call or from reading the body
     * is rethrown as a GatewayException carrying failureErrorCode. The finally block releases the
     * entity and stops the span on every path.
     */
    public String getResponse(HttpRequestBase request, ResultCode failureErrorCode, TenantContext tenantContext) throws GatewayException {
        Optional<TemnSpan> temnSpan = Tracer.createSpan(ServiceCallHelper.class, "getResponse");
        request.addHeader("X-Kony-Gateway-Version", "202401.0.0");
        // The cached service-auth header is looked up per tenant; a blank or missing value leaves
        // the request without it.
        String serviceAuthHeader = GatewayCacheManager.getCache().get("service-auth-header", tenantContext);
        if (StringUtils.isNotBlank(serviceAuthHeader)) {
            request.setHeader("X-Kony-Service-To-Identity-Auth", serviceAuthHeader);
        }
        HttpResponse response = null;
        try {
            response = makeHttpCallWithRetries(request, tenantContext);
            return getResponseString(response, request.getURI(), failureErrorCode, tenantContext);
        } catch (IOException e) {
            ExceptionUtils.throwGatewayException(failureErrorCode, e, tenantContext);
        } finally {
            consumeQuietly(response);
            Tracer.stopSpan(temnSpan);
        }
        return null;
    }

    /**
     * statusCode starts at 504 so the loop body runs on the first pass, and it repeats only while
     * the last status was 504 or 408. getRetries() therefore counts total attempts: with 3 and
     * responses 504, 504, 200 it makes three calls and returns the 200.
     */
    private HttpResponse makeHttpCallWithRetries(HttpRequestBase request, TenantContext tenantContext) throws IOException {
        Optional<TemnSpan> temnSpan = Tracer.createSpan(ServiceCallHelper.class, "makeHttpCallWithRetries");
        HttpResponse response = null;
        int statusCode = HttpStatus.SC_GATEWAY_TIMEOUT;
        // setHeader, unlike addHeader, keeps a single request id on the request across every
        // attempt.
        request.setHeader("X-Kony-RequestId", tenantContext.getGlobalRequestId());
        for (int i = 0; i < gatewayHttpParams.getRetries() && isTimeout(statusCode); i++) {
            if (i != 0) {
                LOGGER.W().warnLog(Logger.T, CustomLogger.logMsg(tenantContext, "Retrying (" + i + " / " + gatewayHttpParams.getRetries() + ") call to "+request.getURI().toString()+"]"));
            }
            // Releases the previous attempt's body before it is replaced; on the first pass
            // response is null and this does nothing.
            consumeQuietly(response);
            try {
            	 LOGGER.D().debugLog(Logger.T, CustomLogger.logSentRequest(tenantContext, request.getMethod(), request.getURI().toString()));

                response = httpCaller.makeHttpCall(request, gatewayHttpParams.getRequestConfig());

                LOGGER.D().debugLog(Logger.T, CustomLogger.logReceivedResponse(tenantContext, request.getMethod(), request.getURI().toString(), response.getStatusLine().getStatusCode()));
                statusCode = response.getStatusLine().getStatusCode();

            } catch (SocketTimeoutException e) {
                LOGGER.E().errorLog(Logger.T, CustomLogger.logMsg(tenantContext, "Socket Timeout Exception occured while calling [" + request.getURI() + "]"), e);
                // A socket timeout becomes a synthetic 504 with an empty body so the loop retries
                // it and, if retries run out, getResponseString reports it as an HTTP failure
                // rather than an IOException. Other IOExceptions stop the span and end the loop at
                // once.
                response = new BasicHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SC_GATEWAY_TIMEOUT, null);
                response.setEntity(new StringEntity("", "utf-8"));
            } catch (IOException e) {
                Tracer.stopSpan(temnSpan);
                throw e;
            }
        }
		// May return a 504 or 408 response when attempts run out; getResponseString then turns it
		// into a GatewayException.
		Tracer.stopSpan(temnSpan);
        return response;
    }

    /**
     * The whole body is read before the status check so it can be logged with the error. A 401
     * always maps to FAILURE_GATEWAY_UNAUTHORIZED whatever code the caller passed. Any other
     * non-200 status, including 201 or 204, uses failureErrorCode, along with the MF code and the
     * status.
     */
    private static String getResponseString(HttpResponse response, URI requestUrl, ResultCode failureErrorCode, TenantContext tenantContext) throws GatewayException, IOException {
        int statusCode = response.getStatusLine().getStatusCode();

        String responseString = EntityUtils.toString(response.getEntity(), "utf-8");

        if (statusCode != HttpStatus.SC_OK) {
            String mfCode = getMfCode(response);
            LOGGER.E().errorLog(Logger.T, CustomLogger.logMsg(tenantContext, "Endpoint [" + requestUrl + "] returned HTTP [" + statusCode + "], Response Body [" + responseString + "]"));

            if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                //401 Unauthorized Endpoint
                ExceptionUtils.throwGatewayException(ResultCode.FAILURE_GATEWAY_UNAUTHORIZED.getMessage(), ResultCode.FAILURE_GATEWAY_UNAUTHORIZED, mfCode, statusCode, null, tenantContext);
            } else {
                ExceptionUtils.throwGatewayException(failureErrorCode.getMessage(), failureErrorCode, mfCode, statusCode, null, tenantContext);
            }
        }
        return responseString;
    }

    private static void consumeQuietly(HttpResponse response) {
        if (response != null) {
            EntityUtils.consumeQuietly(response.getEntity());
        }
    }

    /**
     * read mfcode from response header
     *
     * @param response
     */
    private static String getMfCode(HttpResponse response) {
        // Only the first header of that name is used; null when it is absent.
        Header mfCodeHeader = response.getFirstHeader("X-Kony-MFCode");
        return mfCodeHeader == null ? null : mfCodeHeader.getValue();
    }

    /**
     * Treats 504 (gateway timeout) and 408 (request timeout) as retryable.
     */
    private static boolean isTimeout(int statusCode) {
        return statusCode == HttpStatus.SC_GATEWAY_TIMEOUT || statusCode == HttpStatus.SC_REQUEST_TIMEOUT;
    }

}
