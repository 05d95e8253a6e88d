/*
 * Shared string and number constants for the gateway: parameter and cache key names, URL path
 * fragments, query parameter names, header prefixes, integrity key names and default values for
 * capacity, timeouts, retries, cache durations and ports. The class is final and has only static
 * members.
 */
package com.wellato.api.gateway;

/**
 * Constants for Gateway library
 */
public final class GatewayConstants {

    /**
     * Private and empty so the holder cannot be instantiated.
     */
    private GatewayConstants() {
    }

    public static final String WILDCARD_STAR = "*";
    /**
     * Used with find, it matches the text after the last slash or hyphen that ends in .jar; in
     * lib/gateway-1.2.jar it matches 1.2.jar. Whole-string matching would fail on that input.
     */
    public static final String REGEX_VERSION_EXTRACTOR = "[^/-]*\\.jar";

    public static final String GLOBAL_PREFIX = "g";
    /**
     * Includes the leading dot, so it can be appended straight to a class name.
     */
    public static final String CLASS_EXTENSION = ".class";

    public static final String VALUE_KEY = "value";

    public static final String CLAIMS_TOKEN_KEY = "claims_token";
    public static final String UTF_8_ENCODING = "utf-8";
    public static final String REFRESH_PARAM = "refresh";

    public static final String AUTH_BACKEND_TOKEN_PATH = "/backend_token";
    public static final String SCOPE_PARAM = "scope";
    public static final String AUTH_LOGIN_PATH = "/login";
    public static final String AUTH_LOGOUT_PATH = "/logout";
    public static final String AUTH_CLAIMS_PATH = "/claims";
    public static final String AUTH_TRUST_PATH = "/trust";
    public static final String SERVICE_ID_PARAM = "serviceid";
    public static final String ACCOUNT_ID_PARAM = "accountid";
    public static final String ACCOUNT_GUID_PARAM = "account_guid";
    public static final String ENV_GUID_PARAM = "env_guid";
    public static final String PROVIDERID = "provider";

    public static final String AUTH_APP_PATH = "/api/v1/apps";
    public static final String AUTH_PROVIDER_PATH = "/api/v1/providers";
    public static final String SERVICE_NAME_PARAM = "name";
    public static final String SERVICE_TYPE_PARAM = "type";
    public static final String PROVIDER_URI_FILTER_PARAM = "$filter";
    /**
     * Meant for String.format with two arguments; formatting with name and abc gives name eq
     * 'abc'.
     */
    public static final String PROVIDER_URI_QUERY_FORMAT = "%s eq '%s'";
    public static final String ORG_AUTH_URL = "org_auth_url";

    public static final String CACHE_CAPACITY_KEY = "CACHE_CAPACITY";
    public static final int DEFAULT_CAPACITY = 2000;
    /**
     * Kept as text rather than an int, unlike DEFAULT_CAPACITY.
     */
    public static final String CACHE_DISABLE = "-1";

    public static final String READ_TIMEOUT_KEY = "READ_TIMEOUT";
    public static final int DEFAULT_TIMEOUT = 15_000;

    public static final String RETRY_COUNT = "RETRY_COUNT";
    public static final int DEFAULT_TIMEOUT_RETRIES = 3;

    public static final String BASE_PROFILE_CACHE_KEY = "_PROFILE";
    public static final String ACCOUNT_ID = "ACCOUNT_ID_KEY";
    public static final String ACCOUNT_GUID = "ACCOUNT_GUID_KEY";
    public static final String ENV_GUID = "ENV_GUID_KEY";

    public static final String ACCOUNTS_HOST = "accounts";
    public static final String ACCOUNTS_AUTH_URL = "ACCOUNTS_AUTH_URL";
    public static final String TRUST_AUTH_URL = "TRUST_AUTH_URL";

    public static final String TRUSTED_AUTH_URL = "TrustedAuthUrl";
    public static final String PUBLIC_KEY_OR_CERT_STR = "publicKeyOrCert";

    public static final String METADATA_KEY_IN_METADATA_RESPONSE = "metadata";
    public static final String IS_OFFLINE = "offline";
    public static final String GATEWAY_VERSION = "202401.0.0";

    public static final String GATEWAY_VERSION_HEADER = "X-Kony-Gateway-Version";

    public static final String REGEX_DOUBLE_F_SLASH = "//";

    /**
     * Each path starts with a slash.
     */
    public static final String AUTH_SECURITY_ATTRIBUTES_PATH = "/session/security_attributes";
    public static final String AUTH_USER_ATTRIBUTES_PATH = "/session/user_attributes";
    public static final String AUTH_APP_ATTRIBUTES_PATH = "/session/app_attributes";
    public static final String AUTH_USER_DATA_PATH = "/session/user_data";
    public static final String AUTH_PING_PATH = "/ping";
    public static final String AUTH_PROFILE_PATH = "/profile";

    public static final String FEDERATION_ID = "federation_id";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String RAW_RESPONSE = "raw_response";
    public static final String CONTENT_TYPE = "content_type";

    public static final String ACCESS_TOKEN = "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";

    public static final String APP_KEY = "app_key";
    public static final String APP_SECRET = "app_secret";

    public static final String USERID = "userid";
    public static final String PASSWORD = "password";

    /**
     * Each suffix starts with an underscore, so appending one to an identifier such as abc gives
     * abc_SECURITY_ATTRIBUTES.
     */
    public static final String SECURITY_ATTRIBUTES_CACHE_KEY_SUFFIX = "_SECURITY_ATTRIBUTES";
    public static final String USER_ATTRIBUTES_CACHE_KEY_SUFFIX = "_USER_ATTRIBUTES";
    public static final String APP_ATTRIBUTES_CACHE_KEY_SUFFIX = "_APP_ATTRIBUTES_MAP";
    public static final String EMPTY_PROVIDER_NAME = "";
    public static final String DISABLE_CONCURRENT_SESSIONS = "DISABLE_CONCURRENT_SESSIONS";

    public static final String ACCOUNTS_AUTH_CERT = "accounts_cert";
    public static final String TRUST_AUTH_CERT = "trust_cert";

    public static final String LICENSE_STATUS_VALID = "valid";
    public static final String LICENSE_STATUS_EXPIRED = "LICENSE_EXPIRED";
    public static final String LICENSE_STATUS_CONSOLE_GRACEPERIOD_EXPIRED = "CONSOLE_GRACE_PERIOD_EXPIRED";
    public static final String LICENSE_STATUS_RUNTIME_GRACEPERIOD_EXPIRED = "RUNTIME_GRACE_PERIOD_EXPIRED";

    /**
     * Both prefixes end with a space, so a token can be concatenated directly after them.
     */
    public static final String BEARER_HEADER_PREFIX = "Bearer ";
    public static final String BASIC_HEADER_PREFIX = "Basic ";
    
    public static final String IDENTITY_SESSION_TOKEN_CACHE_DURATION_MINS = "IDENTITY_SESSION_TOKEN_CACHE_DURATION_MINS";
    /**
     * Equals 60 × 1000, so a value of 15 minutes becomes 900000 milliseconds.
     */
    public static final long CONVERT_MINS_TO_MILLIS = 60000;
    public static final int CONVERT_MINUTE_TO_SECONDS = 60;
    /**
     * 15 × 60 gives 900 seconds. This default is in seconds, while the matching key name above
     * says minutes.
     */
    public static final int IDENTITY_SESSION_TOKEN_CACHE_DURATION_DEFAULT_SECONDS = 15 * CONVERT_MINUTE_TO_SECONDS; // 15 mins
    public static final long CACHE_EXPIRY_DURATION_INFINITE = 0; // 0 for infinite time
    public static final long CACHE_EXPIRY_TTL_INFINITE = 0; // 0 for infinite time
    public static final String DEFAULT_CACHE_NAME = "GATEWAY_EHCACHE";
    public static final String NOOP_CACHE_NAME = "GATEWAY_NOOP_CACHE";

    // Request/Response integrity constants

    public static final String SALT = "salt";
    public static final String PRIMARY = "primary";
    public static final String SECONDARY = "secondary";
    public static final String PRIMARY_DEPRECATED = "primary_deprecated";
    public static final String SECONDARY_DEPRECATED = "secondary_deprecated";

    /**
     * Ends with a double colon, so any identifier appended after it forms the full cache key.
     */
    public static final String TRUST_SECURITY_GROUP_CACHE_PREFIX = "trustedIssuers::";

    /**
     * These are the standard default ports for the https and http schemes defined just below.
     */
    public static final int DEFAULT_HTTPS_PORT = 443;
    public static final int DEFAULT_HTTP_PORT = 80;
    public static final String SCHEME_HTTPS = "https";
    public static final String SCHEME_HTTP = "http";

    public static final String HOST_NAME = "host_name";
}
