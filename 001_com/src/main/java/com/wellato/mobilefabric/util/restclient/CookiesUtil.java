/*
 * Moves cookies between JAX-RS responses and Apache HttpClient headers. It reads Set-Cookie values
 * into a name-to-value map, rebuilds a single cookie header as an HttpOnly Set-Cookie, and copies
 * Set-Cookie values unchanged from one response to another.
 */
package com.wellato.mobilefabric.util.restclient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.apache.http.Header;
import org.apache.http.HeaderElement;

public final class CookiesUtil {

    public static final String SET_COOKIE = "Set-Cookie";

    public static Map<String, String> fetchCookiesFromResponse(Response response) {
        MultivaluedMap<String, Object> responseMetadata = response.getMetadata();
        Map<String, String> cookiesMap = new HashMap<>();

        // With no Set-Cookie entry the map comes back empty. For duplicate names the later value
        // wins, and attributes such as path are dropped.
        List<Object> allCookies = responseMetadata.get(SET_COOKIE);
        if (allCookies != null) {
            for (Object eachCookie : allCookies) {
                NewCookie newCookie = NewCookie.valueOf(eachCookie.toString());
                cookiesMap.put(newCookie.getName(), newCookie.getValue());
            }
        }

        return cookiesMap;
    }

    public static void addCookiesToResponseBuilder(ResponseBuilder responseBuilder, Header eachHeader) {
        // Only the first header element is used
        HeaderElement headerElement = eachHeader.getElements()[0];

        NewCookie newCookie = new NewCookie(headerElement.getName(), headerElement.getValue());
        // Only the name and value survive the rebuild, so the original attributes are lost and the
        // HttpOnly flag is appended.
        responseBuilder.header(SET_COOKIE, newCookie.toString() + ";HttpOnly");
    }

    public static void copyCookiesToResponseBuilder(ResponseBuilder responseBuilder, Response response) {
        MultivaluedMap<String, Object> metadata = response.getMetadata();
        List<Object> headerValues = metadata.get(SET_COOKIE);
        if (headerValues != null) {
            for (Object headerValue : headerValues) {
                // Values are copied verbatim, unlike addCookiesToResponseBuilder, so attributes
                // are kept and no HttpOnly is added.
                responseBuilder.header(SET_COOKIE, headerValue);
            }
        }
    }

    private CookiesUtil() {
    }
}
