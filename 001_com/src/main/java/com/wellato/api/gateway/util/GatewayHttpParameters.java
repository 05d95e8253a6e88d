package com.wellato.api.gateway.util;

import com.wellato.api.gateway.GatewayConstants;

import org.apache.http.client.config.RequestConfig;

/**
 * HTTP settings shared by every gateway call to the identity services, set from the gateway
 * configuration.
 */
public final class GatewayHttpParameters {

    /**
     * Created eagerly; the defaults below apply until init is called.
     */
    private static final GatewayHttpParameters INSTANCE = new GatewayHttpParameters();

    /**
     * The fields are volatile, so values set by init on one thread are seen by request threads
     * without locking.
     */
    private volatile int retries = GatewayConstants.DEFAULT_TIMEOUT_RETRIES;

    private volatile boolean concurrentSessionsDisabled;

    private volatile RequestConfig requestConfig = buildRequestConfig(GatewayConstants.DEFAULT_TIMEOUT);

    private GatewayHttpParameters() {
    }

    public static GatewayHttpParameters getInstance() {
        return INSTANCE;
    }

    /**
     * @param timeout connect and read timeout in milliseconds
     * @param retries how many times a call is made while it times out
     * @param concurrentSessionsDisabled whether accounts sessions are checked with a ping
     */
    public void init(int timeout, int retries, boolean concurrentSessionsDisabled) {
        // Three separate writes: a call made while init runs may see the new timeout with the old
        // retries.
        this.requestConfig = buildRequestConfig(timeout);
        this.retries = retries;
        this.concurrentSessionsDisabled = concurrentSessionsDisabled;
    }

    public int getRetries() {
        return retries;
    }

    public RequestConfig getRequestConfig() {
        return requestConfig;
    }

    public boolean isConcurrentSessionsDisabled() {
        return concurrentSessionsDisabled;
    }

    private static RequestConfig buildRequestConfig(int timeout) {
        // One value bounds connecting, waiting for a pooled connection and each socket read, e.g.
        // 30000 gives 30 seconds to each.
        return RequestConfig.custom().setConnectTimeout(timeout).setConnectionRequestTimeout(timeout)
                .setSocketTimeout(timeout).build();
    }
}
