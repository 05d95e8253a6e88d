/*
 * Runs a JDK HttpServer on a free loopback port for each test and calls it through small
 * HttpCustom subclasses that only fix the HTTP method. The echo endpoint requires an Authorization
 * header and otherwise answers 401 with a Basic challenge. It returns the query, body, auth header
 * and request id joined by |, so the client's request can be read from the response entity. The
 * other endpoints redirect once, redirect to themselves, or fail with 504 until the third call.
 * The slow counter is an instance field, so JUnit's new instance per test starts it at zero.
 */
package com.wellato.mobilefabric.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wellato.mobilefabric.util.restclient.CookiesUtil;
import com.wellato.mobilefabric.util.restclient.HttpEntityBuilder;
import com.wellato.mobilefabric.util.restclient.RestCallHelper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.Response;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HttpCustomTest {

    /** A request type of the application's own, as HttpCustom is meant to be used. */
    static class HttpPostCustom extends HttpCustom {
        HttpPostCustom() {
            super("POST", new RestCallHelper());
        }
    }

    /**
     * The GET counterpart, used for the retry endpoint.
     */
    static class HttpGetCustom extends HttpCustom {
        HttpGetCustom() {
            super("GET", new RestCallHelper());
        }
    }

    private HttpServer server;
    private String base;
    /**
     * Counts calls to /slow within one test.
     */
    private final AtomicInteger slowCalls = new AtomicInteger();

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 binds a free port, and base is built from the actual port after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Without an Authorization header the request gets 401 and a Basic challenge, and no
            // echo.
            if (auth == null) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
                reply(exchange, 401, "");
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Set-Cookie", "session=abc123; Path=/");
            // Echoes the Cookie header back; String.valueOf turns a missing one into the text
            // null.
            exchange.getResponseHeaders().add("X-Echo-Cookie", String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            // Status 201, and the body is query, payload, Authorization and request id joined by
            // |, which the test splits.
            reply(exchange, 201, exchange.getRequestURI().getQuery() + "|" + body + "|" + auth + "|"
                    + exchange.getRequestHeaders().getFirst("X-Kony-RequestId"));
        });
        server.createContext("/moved", exchange -> {
            // base is read when the handler runs, after startServer has set it.
            exchange.getResponseHeaders().add("Location", base + "/target");
            reply(exchange, 302, "");
        });
        server.createContext("/loop", exchange -> {
            exchange.getResponseHeaders().add("Location", base + "/loop");
            reply(exchange, 302, "");
        });
        server.createContext("/target", exchange -> reply(exchange, 200, "arrived"));
        // Calls 1 and 2 get 504, and call 3 and later get 200; the body reports the count, for
        // example "try 3".
        server.createContext("/slow", exchange -> reply(exchange, slowCalls.incrementAndGet() < 3 ? 504 : 200, "try " + slowCalls.get()));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/plain");
        // For HttpServer, -1 means no body, while 0 would mean chunked encoding of unknown length.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        // Closing the exchange ends the response.
        exchange.close();
    }

    @Test
    void postsWithQueryPayloadBasicAuthAndCookies() throws Exception {
        BasicClientCookie cookie = new BasicClientCookie("pref", "dark");
        // Domain and path match the server host and root so the cookie is sent with the requests
        // below.
        cookie.setDomain("127.0.0.1");
        cookie.setPath("/");
        // joinUrl gets a trailing and a leading slash; the request still reaches the /echo
        // context, so the join is expected not to double the slash.
        Response response = new HttpPostCustom().withURL(HttpUtil.joinUrl(base + "/", "/echo"))
                .withQueryParameter("a", "1").withQueryParameters(Map.of("b", "2"))
                .withJsonPayload("{\"x\":1}").withBasicAuthentication("alice", "secret")
                .withCookies(List.of(cookie)).withCookiesInResponse(true).execute();

        assertEquals(201, response.getStatus());
        String[] echoed = ((String) response.getEntity()).split("\\|");
        // The single and map query parameters are combined in order as a=1&b=2.
        assertEquals("a=1&b=2", echoed[0]);
        assertEquals("{\"x\":1}", echoed[1]);
        assertEquals("Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes(StandardCharsets.UTF_8)), echoed[2]);
        // The request id header is expected as some text, a semicolon, and one or two digits.
        assertTrue(echoed[3].matches(".+;\\d{1,2}"), echoed[3]);
        // withCookiesInResponse exposes the echo's Set-Cookie as a name to value map.
        assertEquals(Map.of("session", "abc123"), CookiesUtil.fetchCookiesFromResponse(response));
        assertTrue(HttpUtil.isSuccess(response.getStatus(), "echo"));

        Response withHeaders = new HttpPostCustom().withURL(base + "/echo").withAuthorizationHeader("Bearer t")
                .withCookies(List.of(cookie)).withHeadersInResponse(true).execute();
        // The cookie is sent as name=value, and the echo header is visible because
        // withHeadersInResponse is set.
        assertEquals("pref=dark", withHeaders.getHeaderString("X-Echo-Cookie"));

        MultivaluedHashMap<String, String> headers = new MultivaluedHashMap<>();
        headers.putSingle(HttpUtil.AUTHORIZATION_HEADER, "OAuth oauth_token=\"tok\"");
        // The token is taken from an OAuth-style Authorization value.
        assertEquals("tok", HttpUtil.getAuthToken(headers));
        // Form encoding percent-escapes the non-ASCII letters as UTF-8 bytes.
        assertEquals("city=%C5%81%C3%B3d%C5%BA", EntityUtils.toString(HttpEntityBuilder.urlEncodedFormEntity("city", "Łódź")));
        // The id returned is also stored in the given headers under the request id key.
        String requestId = HttpUtil.getKonyRequestId(headers);
        assertEquals(requestId, headers.getFirst(HttpUtil.X_KONY_REQUESTID));
    }

    @Test
    void followsARedirectAndRetriesTimeouts() {
        // The 302 from /moved is followed to /target, which answers 200 with "arrived".
        Response redirected = new HttpPostCustom().withURL(base + "/moved").withJsonPayload("{}").execute();
        assertEquals(200, redirected.getStatus());
        assertEquals("arrived", redirected.getEntity());
        // A redirect to itself is expected to end as status 500 rather than loop.
        assertEquals(500, new HttpPostCustom().withURL(base + "/loop").withJsonPayload("{}").execute().getStatus());

        // Two tries use calls 1 and 2, both 504, so the 504 is returned.
        Response gaveUp = new HttpGetCustom().withURL(base + "/slow").withTriesForTimeout(2).execute();
        assertEquals(504, gaveUp.getStatus());
        // The counter now stands at 2, so the first try here is call 3 and gets 200 with "try 3".
        Response retried = new HttpGetCustom().withURL(base + "/slow").withTriesForTimeout(2).execute();
        assertEquals(200, retried.getStatus());
        assertEquals("try 3", retried.getEntity());
        // 504 is expected to count as an error.
        assertTrue(HttpUtil.isError(gaveUp.getStatus(), "slow"));
    }
}
