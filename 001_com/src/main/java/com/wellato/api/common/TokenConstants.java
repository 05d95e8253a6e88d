/*
 * Collects the names of claims carried in issued tokens, default lifetimes, authorization header
 * prefixes, and fixed values for anonymous users and OIDC client assertions. Like
 * ServiceConstants, it holds static members only and can't be instantiated. The four permission
 * claim names come from ServiceConstants, so their values follow that class. Lifetimes use two
 * units: the members ending in _TTL are milliseconds, those ending in _TTL_SECONDS are seconds,
 * and SECOND_TO_MILLIS converts between them.
 */
package com.wellato.api.common;

public final class TokenConstants {

    /**
     * Private constructor on a final class, so no instance or subclass can exist.
     */
    private TokenConstants() {
    }

    //Default key pair crypto algorithm type
    public static final AlgorithmType DEFAULT_KEY_PAIR_ALG =
            AlgorithmType.DSA;

    // kony platform name
    public static final String KONY_ISSUER =
            "kony";

    //Token Claims
    public static final String CLAIM_APP =
            "_app";

    public static final String CLAIM_ACS =
            "_acs";

    public static final String CLAIM_PROVIDER_NAME =
            "_idp";

    public static final String CLAIM_PROVIDER_GUID =
            "_prov_guid";

    public static final String CLAIM_ACCOUNT_ID =
            "_prov_aid";

    public static final String CLAIM_PROVIDER_TOKEN =
            "_tok";

    public static final String CLAIM_AUTHZ =
            "_authz";

    public static final String CLAIM_PARAMS =
            "_params";

    public static final String CLAIM_SCOPE =
            "_scope";

    public static final String ANONYMOUS =
            "anon";

    public static final String CLAIM_ALLOW =
            "allow";

    public static final String CLAIM_PUID =
            "_puid";

    public static final String CLAIM_TOKEN_VERSION =
            "_ver";

    public static final String TOKEN_VERSION_VALUE =
            "v1.1";

    public static final String ISSUER_URI =
            "_issuer";

    public static final String CLAIM_PROVIDER_USERID =
            "_prov_userid";

    public static final String CLAIM_ISSMETA =
            "_issmeta";

    public static final String CLAIMS_PROFILE =
            "_profile";

    /**
     * A compile-time constant from ServiceConstants, so it equals "c" and is inlined like a
     * literal.
     */
    public static final String CLAIM_CREATE_PERMISSION =
            ServiceConstants.DEFAULT_PERMISSION_C;

    public static final String CLAIM_READ_PERMISSION =
            ServiceConstants.DEFAULT_PERMISSION_R;

    public static final String CLAIM_UPDATE_PERMISSION =
            ServiceConstants.DEFAULT_PERMISSION_U;

    public static final String CLAIM_DELETE_PERMISSION =
            ServiceConstants.DEFAULT_PERMISSION_D;

    public static final String CLAIM_FIRSTNAME =
            "_first_name";

    public static final String CLAIM_LASTNAME =
            "_last_name";

    public static final String APP_KEY =
            "_app_key";

    public static final String CLAIM_ROLE =
            "roles";

    public static final String CLAIM_EMAIL =
            "_email";

    public static final String CLAIM_INTEGRITY =
            "_integrity_hash";

    public static final String CLAIM_SALT_TYPE =
            "_stype";

    public static final String GROUPS_KEY =
            "groups";

    public static final String CLAIM_SESSION_ID =
            "_session_id";

    public static final String CLAIM_SESSION_TYPE =
            "_session_type";

    public static final String CLAIM_SESSION_TID =
            "_session_tid";

    public static final String CLAIM_PARENT_SESSION_ID =
            "_parent_session_id";

    public static final String PERMISSIONS =
            "permissions";

    /**
     * Holds the same "roles" value as CLAIM_ROLE above.
     */
    public static final String ROLES =
            "roles";

    public static final String CLAIM_TOKEN_TYPE =
            "_type";

    /**
     * ServiceConstants also has a REFRESH_TOKEN, with the value "refresh_token"; qualify the name
     * when both classes are in use.
     */
    public static final String REFRESH_TOKEN =
            "refresh";


    //Expiry Configs
    public static final long DEFAULT_CLAIMS_TOKEN_TTL =
            3600 * 1000L;

    /**
     * 6 * 60 * 60 * 1000L is 21,600,000 ms, six hours; DEFAULT_CLAIMS_TOKEN_TTL above is 3,600,000
     * ms, one hour.
     */
    public static final long DEFAULT_REFRESH_TOKEN_TTL =
            6 * 60 * 60 * 1000L;

    /**
     * 30 * 24 * 60 * 60 is 2,592,000 and fits an int, and the multiplication by 1000L then runs in
     * long, giving 2,592,000,000 ms (thirty days). That is above Integer.MAX_VALUE, so the L
     * suffix must stay.
     */
    public static final long DEFAULT_LICENSE_TOKEN_TTL =
            30 * 24 * 60 * 60 * 1000L;

    //License Token Claims
    public static final String CLAIM_LICENSE_INFO =
            "_license_info";

    public static final String CLAIM_INSTALL_INFO =
            "_install_info";

    public static final String CLAIM_ISSUER_CERT =
            "_issuer_cert";

    public static final String CLAIM_RECIPIENT_CERT =
            "_recipient_cert";

    public static final String CLAIM_PROVIDER_NAMES =
            "_providers";

    public static final String CLAIM_PROFILES =
            "_profiles";

    public static final String CLAIM_FEATURE_HOST_NAME =
            "_feature_host_name";

    /**
     * The trailing space is part of the prefix, so cutting its length from a header value leaves
     * only the credential.
     */
    public static final String BEARER_HEADER_PREFIX =
            "Bearer ";

    public static final String BASIC_HEADER_PREFIX =
            "Basic ";

    /**
     * 3600 seconds times SECOND_TO_MILLIS gives 3,600,000, the same as DEFAULT_CLAIMS_TOKEN_TTL.
     */
    public static final long DEFAULT_CLAIMS_TTL_SECONDS =
            3600;

    /**
     * 24 * 60 * 60 is 86,400 seconds, one day. In milliseconds that is 86,400,000, not the
     * 21,600,000 of DEFAULT_REFRESH_TOKEN_TTL, so the two refresh defaults can't stand in for each
     * other.
     */
    public static final long DEFAULT_REFRESH_TOKEN_TTL_SECONDS =
            24 * 60 * 60;

    public static final long SECOND_TO_MILLIS =
            1000;

    public static final Long ANONYMOUS_USER_PUID =
            3L;

    public static final String ANONYMOUS_USER_ID =
            "anonymous";

    public static final String ANONYMOUS_USER_FIRSTNAME =
            "Anonymous";

    public static final String ANONYMOUS_USER_LASTNAME =
            "User";

    public static final String TOKEN_TYPE_S2S =
            "s2s";

    public static final String SESSION_TYPE_CLEAR_SESSIONS =
            "clearSessions";

    public static final String SESSION_IDS_KEY =
            "sessionIds";

    public static final String OIDC_REFRESH_TOKEN =
        "oidc_refresh_token";
    /**
     * A separate name from CLAIM_TOKEN_TYPE, whose value is "_type".
     */
    public static final String OIDC_CLAIM_TOKEN_TYPE =
        "_token_type";
    public static final String ID_TOKEN =
        "id_token";
    public static final String ID_CLAIM_AUD =
        "_aud";
    public static final String ID_CLAIM_SUB =
        "_sub";
    public static final String ID_CLAIM_NAME =
        "_name";
    //client assertion for OIDC
    public static final String CLIENT_ASSERTION_TYPE_KEY =
        "client_assertion_type";
    /**
     * The fixed OAuth value marking the client_assertion parameter as a JWT bearer assertion; it
     * is sent under CLIENT_ASSERTION_TYPE_KEY.
     */
    public static final String CLIENT_ASSERTION_TYPE =
        "urn:ietf:params:oauth:client-assertion-type:jwt-bearer";
    public static final String CLIENT_ASSERTION_KEY =
        "client_assertion";
}
