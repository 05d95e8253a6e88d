package com.wellato.mobilefabric.util;

import com.wellato.mobilefabric.fendenor.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.lang3.StringUtils;

/**
 * The Class HttpUtil.
 */
public final class HttpUtil {

    /** The Constant AUTHORIZATION_HEADER. */
    public static final String AUTHORIZATION_HEADER = "Authorization";

    /** The Constant X_KONY_AUTHORIZATION_HEADER. */
    public static final String X_KONY_AUTHORIZATION_HEADER = "X-Kony-Authorization";

    /** The Constant OAUTH. */
    public static final String OAUTH = "OAuth";

    /** The Constant REQUEST_ID. */
    public static final String REQUEST_ID = "requestID";

    /** The Constant DEVICE_SESSIONID. */
    public static final String DEVICE_SESSIONID = "deviceSessionID";

    /** The Constant X_KONY_REQUESTID. */
    public static final String X_KONY_REQUESTID = "X-Kony-RequestId";

    /** The Constant X_KONY_DEVICE_SESSIONID. */
    public static final String X_KONY_DEVICE_SESSIONID = "X-Kony-Device-SessionId";

    /** The Constant STAGE. */
    public static final String STAGE = "stage";

    /** The Constant CUSTOM_FIELDS. */
    public static final String CUSTOM_FIELDS = "CustomFields";

    /** The Constant STANDARD_LOG_FORMAT. */
    public static final String STANDARD_LOG_FORMAT = "[%5p][%d{yyyy-MM-dd'T'HH:mm:ss.SSSXXX}]:[%X{" + X_KONY_REQUESTID + "}]:[%X{"
            + X_KONY_DEVICE_SESSIONID + "}]:[%X{" + CUSTOM_FIELDS + "}]:[%t]:[%c:%M:%L]:%m%n";

    /** The Constant DOCKER_LOG_TIMESTAMP_FORMAT. */
    public static final String DOCKER_LOG_TIMESTAMP_FORMAT = "%d{yyyy-MM-dd'T'HH:mm:ssK}";

    /** The Constant DOCKER_LOG_FORMAT. */
    public static final String DOCKER_LOG_FORMAT = "[%5p]:[%X{" + X_KONY_REQUESTID + "}]:[%X{" + X_KONY_DEVICE_SESSIONID + "}]:["
            + "%X{" + CUSTOM_FIELDS + "}]:[%t]:[%c:%M:%L]:%m%n";

    /** The Constant LOCATION. */
    public static final String LOCATION = "Location";

    /** The Constant NEW_RESOURCE_ID. */
    public static final String NEW_RESOURCE_ID = "new_resource_id";

    /** The Constant OAUTH_PATTERN. */
    private static final Pattern OAUTH_PATTERN = Pattern.compile("(?:oauth_token=\")([^,]*)(?:\")");

    /** The Constant APPLICATION_PDF. */
    public static final String APPLICATION_PDF = "application/pdf";

    /** The Constant LOGGER. */
    private static final Logger LOGGER = Logger.getLogger(HttpUtil.class);

    /** The downloadable content types. */
    private static List<String> downloadableContentTypes = Arrays.asList("application/octet-stream", "application/pdf", "application/zip",
            "application/xls");

    /**
     * Instantiates a new http util.
     */
    private HttpUtil() {
    }

    /**
     * Checks if is error.
     *
     * @param status             the status
     * @param callDescription             the call description
     * @return true, if is error
     */
    public static boolean isError(int status, String callDescription) {
        // Any status outside 200-299 counts as an error, and the failure is logged at warn level
        // by isSuccess.
        return !isSuccess(status, callDescription);
    }

    /**
     * Checks if is success.
     *
     * @param status             the status
     * @param callDescription             the call description
     * @return true, if is success
     */
    public static boolean isSuccess(int status, String callDescription) {
        final int familyGroup = 100;
        // Integer division keeps only the status family: 204 / 100 = 2 is a success, while 302 /
        // 100 = 3 and 199 / 100 = 1 are not.
        boolean success = (status / familyGroup) == 2;
        if (success) {
            LOGGER.D().debugLog(Logger.T, "REST call '{}' was successful", callDescription);
        } else {
            LOGGER.W().warnLog(Logger.T, "REST call '{}' has failed with status code {}", callDescription, status);
        }
        return success;
    }

    /**
     * Join url.
     *
     * @param baseUrl             the base url
     * @param apiPath             the api path
     * @return the string
     */
    public static String joinUrl(String baseUrl, String apiPath) {
        final String separator = "/";
        final String joinTemplate = "%s" + separator + "%s";
        baseUrl = StringUtils.stripEnd(baseUrl, separator);
        apiPath = StringUtils.stripStart(apiPath, separator);
        // A null baseUrl or apiPath passes through the strip calls as null and is formatted as the
        // text "null".
        return String.format(joinTemplate, baseUrl, apiPath);
    }

    /**
     * Gets the kony request id.
     *
     * @param headers             the headers
     * @return the kony request id
     */
    public static String getKonyRequestId(MultivaluedMap<String, String> headers) {
        String requestId = getHeaderValue(headers, X_KONY_REQUESTID);
        // An empty header counts the same as a missing one, so both get a fresh random UUID.
        if (StringUtils.isEmpty(requestId)) {
            requestId = UUID.randomUUID().toString();
            LOGGER.D().debugLog(Logger.T, "No " + X_KONY_REQUESTID + " found. Generating new - {}", requestId);
            // The generated id is written back into the caller's headers, so later lookups on the
            // same map return the same id; the map must be mutable.
            headers.putSingle(X_KONY_REQUESTID, requestId);
        }
        return requestId;
    }

    /**
     * Gets the auth token.
     *
     * @param headers             the headers
     * @return the auth token
     */
    public static String getAuthToken(MultivaluedMap<String, String> headers) {
        // X-Kony-Authorization takes precedence, and Authorization is read only when it is missing
        // or empty.
        String authToken = getHeaderValue(headers, X_KONY_AUTHORIZATION_HEADER);
        if (StringUtils.isEmpty(authToken)) {
            LOGGER.D().debugLog(Logger.T, "Using " + AUTHORIZATION_HEADER + " header since no " + X_KONY_AUTHORIZATION_HEADER + " header found.");
            authToken = getHeaderValue(headers, AUTHORIZATION_HEADER);
        }
        if (StringUtils.isNotEmpty(authToken)) {
            // Only values starting with "OAuth" (case-sensitive) are searched for
            // oauth_token="..."; for those, the quoted token alone is returned.
            if (authToken.startsWith(OAUTH)) {
                Matcher oauthMatcher = OAUTH_PATTERN.matcher(authToken);
                if (oauthMatcher.find()) {
                    LOGGER.D().debugLog(Logger.T, AUTHORIZATION_HEADER + " header matched OAuth pattern.");
                    return oauthMatcher.group(1);
                }
            }
            // An OAuth value without an oauth_token entry, or any other scheme, is returned whole,
            // prefix included.
            return authToken;
        }
        LOGGER.W().warnLog(Logger.T, "No matching authentication token");
        // Null rather than empty signals no token, which the cookie overloads test for.
        return null;
    }

    /**
     * Gets the auth token.
     *
     * @param headers             the headers
     * @param cookies             the cookies
     * @return the auth token
     */
    public static String getAuthToken(MultivaluedMap<String, String> headers, MultivaluedMap<String, String> cookies) {
        String authToken = getAuthToken(headers);
        // The claims_token cookie is only a fallback, used when neither header gave a token.
        if (authToken == null && cookies != null) {
            authToken = getHeaderValue(cookies, "claims_token");
        }
        return authToken;
    }

    /**
     * Gets the auth token.
     *
     * @param headers             the headers
     * @param cookies             the cookies
     * @return the auth token
     */
    public static String getAuthToken(MultivaluedMap<String, String> headers, Map<String, Cookie> cookies) {
        String authToken = getAuthToken(headers);
        if (authToken == null && cookies != null) {
            authToken = getCookieValue(cookies, "claims_token");
        }
        return authToken;
    }

    /**
     * Checks if is downloadable.
     *
     * @param contentType             the content type
     * @return true, if is downloadable
     */
    public static boolean isDownloadable(String contentType) {
        for (String downloadableContentType : downloadableContentTypes) {
            // The match is a substring test, so "application/pdf; charset=x" counts as
            // downloadable; a null contentType throws NullPointerException.
            if (contentType.contains(downloadableContentType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the remote address.
     *
     * @param servletRequest             the servlet request
     * @return the remote address
     */
    public static String getRemoteAddress(HttpServletRequest servletRequest) {
        // Headers are tried in this order and the first usable one wins; the socket address is
        // used only when none apply.
        String[] ipHeaderCandidates = { "X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP", "HTTP_CLIENT_IP",
                "HTTP_X_FORWARDED_FOR" };
        for (String ipHeaderCandidate : ipHeaderCandidates) {
            String ipList = servletRequest.getHeader(ipHeaderCandidate);
            // Proxies may send the literal "unknown", which is skipped like a blank value.
            if (!StringUtils.isBlank(ipList) && !"unknown".equalsIgnoreCase(ipList)) {
                return ipList.split("[\\s,]+")[0];
            }
        }
        return servletRequest.getRemoteAddr();
    }

    /**
     * Gets the header value.
     *
     * @param headers  the headers
     * @param name the name
     * @return the header value
     */
    private static String getHeaderValue(MultivaluedMap<String, String> headers, String name) {
        List<String> headerValues = headers.get(name);
        if (headerValues != null && !headerValues.isEmpty()) {
            // Only the first value is used when a header appears more than once.
            return headerValues.get(0);
        }
        return null;
    }

    /**
     * Gets the cookie value.
     *
     * @param cookies  the cookies
     * @param name the name
     * @return the cookie value
     */
    private static String getCookieValue(Map<String, Cookie> cookies, String name) {
        Cookie cookie = cookies.get(name);
        if (cookie == null) {
            return null;
        }
        return cookie.getValue();
    }
}
