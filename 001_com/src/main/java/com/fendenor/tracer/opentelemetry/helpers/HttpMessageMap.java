package com.fendenor.tracer.opentelemetry.helpers;

import io.opentelemetry.context.propagation.TextMapGetter;
import io.opentelemetry.context.propagation.TextMapSetter;

import java.net.HttpURLConnection;

import javax.xml.ws.spi.http.HttpExchange;

/**
 * Carries the trace context in HTTP headers: set on the outgoing connection, read from the
 * request headers of the exchange on the receiving side.
 */
public class HttpMessageMap {

    public static final TextMapGetter<HttpExchange> getter = new TextMapGetter<HttpExchange>() {
        @Override
        public Iterable<String> keys(HttpExchange exchange) {
            return exchange.getRequestHeaders().keySet();
        }

        @Override
        public String get(HttpExchange exchange, String key) {
            return exchange.getRequestHeader(key);
        }
    };

    public static final TextMapSetter<HttpURLConnection> setter = HttpURLConnection::setRequestProperty;

    private HttpMessageMap() {
    }
}
