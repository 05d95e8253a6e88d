/*
 * Holds the shared string keys and values used across identity handling: HTTP header names,
 * service type names in two spellings, property and metadata keys, crypto tags and the pieces of
 * resource pattern matching. Nothing here has state or behaviour, and the class can't be
 * instantiated. ServiceResource uses the REGEX_ and WILDCARD_ members to split, validate and match
 * resources, and TokenConstants reuses the DEFAULT_PERMISSION_ letters as its permission claim
 * names. Every String member except REGEX_RESOURCENS_VALIDATOR is a compile-time constant and is
 * inlined into the classes that use it, so a changed value needs those classes recompiled too.
 */
package com.wellato.api.common;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class ServiceConstants {
    /**
     * The private constructor and the final class keep this a holder of static members only;
     * nothing can create or extend it.
     */
    private ServiceConstants() {
    }

    //  Header Keys
    public static final String APP_KEY_HEADER =
            "X-Kony-App-Key";
    public static final String APP_SECRET_HEADER =
            "X-Kony-App-Secret";
    public static final String APP_VERSION_HEADER =
            "X-Kony-App-Version";
    public static final String AUTHORIZATION_HEADER =
            "Authorization";
    public static final String X_HTTP_METHOD_OVERRIDE_HEADER =
            "X-HTTP-Method-Override";
    public static final String X_KONY_AUTHORIZATION_HEADER =
            "X-Kony-Authorization";
    public static final String X_KONY_SERVICE_TO_IDENTITY_AUTH_HEADER =
            "X-Kony-Service-To-Identity-Auth";
    public static final String X_SKIP_AUTHORIZATION =
            "X-Skip-Authorization";
    public static final String SERVICE_TO_IDENTITY_SECRET =
            "SERVICE_TO_IDENTITY_SECRET";
    public static final String X_KONY_MF_CODE =
            "X-Kony-MFCode";
    // Identity :: Service Types
    public static final String AUTH =
            "auth";
    public static final String WORKSPACE =
            "workspace";
    public static final String INTEGRATION =
            "integration";
    public static final String KMS =
            "kms";
    public static final String SYNC =
            "sync";
    public static final String ACCOUNTS =
            "accounts";
    // Identity :: URI Paths
    public static final String TOKEN_KEY =
            "Token";
    public static final String LOGOUT =
            "/logout";
    public static final String IST_ENDPOINT =
            "/IST";
    /**
     * Joins the two paths into "/IST/logout"; both parts begin with a slash, so they concatenate
     * without an added separator.
     */
    public static final String INTEGRATION_LOGOUT =
            IST_ENDPOINT + LOGOUT;
    // Identity :: Session Attributes Names
    public static final String IST_SESSION_LOGOUT_KEY =
            "_internal_logout";
    // Identity :: ServiceDoc Service Types
    public static final String SVC_TYPE_INTG =
            "Integration";
    public static final String SVC_TYPE_LOGIC =
            "Logic";
    public static final String SVC_TYPE_MSG =
            "Messaging";
    public static final String SVC_TYPE_ORCHESTRATION =
            "Orchestration";
    public static final String SVC_TYPE_IDENTITY =
            "Identity";
    public static final String SVC_TYPE_SYNC =
            "Sync";
    public static final String SVC_TYPE_REPORTING =
            "Reporting";
    public static final String SVC_TYPE_PUBLISH =
            "Publish";
    public static final String SVC_TYPE_WEBAPP =
            "Webapp";
    public static final String SVC_TYPE_OBJECT_SERVICE =
            "ObjectService";
    // Identity :: ServiceDoc Service Types for DCM
    public static final String SVCDOC_SVC_TYPE_AUTH =
            "login";
    /**
     * The SVCDOC_ names are lower-case short forms and do not map one to one onto the SVC_TYPE_
     * names above: the auth entry is "login", and Orchestration, Identity, Publish and Webapp have
     * no SVCDOC_ counterpart.
     */
    public static final String SVCDOC_SVC_TYPE_INTG =
            "integsvc";
    public static final String SVCDOC_SVC_TYPE_LOGIC =
            "logicsvc";
    public static final String SVCDOC_SVC_TYPE_MSG =
            "messagingsvc";
    public static final String SVCDOC_SVC_TYPE_SYNC =
            "sync";
    public static final String SVCDOC_SVC_TYPE_REPORTING =
            "reportingsvc";
    public static final String SVCDOC_SVC_TYPE_OBJECT_SERVICE =
            "objectsvc";
    // Identity :: Authconfig doc keys
    public static final String USER_ID =
            "userid";
    public static final String PASSWORD =
            "password";
    /**
     * Has the same value as DEFAULT_RESOURCE_NAMESPACE below, but the two are separate constants,
     * so changing one leaves the other as it is.
     */
    public static final String DEFAULT_SCOPE =
            "g";
    //Identity :: Claims Params
    public static final String X_Kony_RequestId =
            "X-Kony-RequestId";
    /**
     * Same value as ACCOUNTS above, held under a different name.
     */
    public static final String ACCOUNTS_TENANTID =
            "accounts";
    // Property Keys
    public static final String CONSUMER_KEY =
            "CONSUMER_KEY";
    public static final String CONSUMER_SECRET =
            "CONSUMER_SECRET";
    public static final String CLOUD_PROPERTIES_PATH_PARAM =
            "cloudPropertiesPath";
    // Identity :: End Resource Concepts
    public static final String DEFAULT_RESOURCE_NAMESPACE =
            "g";
    /**
     * TokenConstants takes these four letters as its create, read, update and delete permission
     * claim names, so changing a letter here changes those claim names as well.
     */
    public static final String DEFAULT_PERMISSION_C =
            "c";
    public static final String DEFAULT_PERMISSION_R =
            "r";
    public static final String DEFAULT_PERMISSION_U =
            "u";
    public static final String DEFAULT_PERMISSION_D =
            "d";
    /**
     * ServiceResource turns each star in a claim into WILDCARD_DOT_STAR, the regular-expression
     * form that matches any run of characters, including none.
     */
    public static final String WILDCARD_STAR =
            "*";
    public static final String WILDCARD_DOT_STAR =
            ".*";
    public static final String REGEX_CARET =
            "^";
    /**
     * The Java literal holds a backslash followed by a dot, the regular-expression form of a
     * literal dot; ServiceResource puts it in place of each REGEX_DOT before it replaces stars.
     */
    public static final String REGEX_ESCAPE_DOT =
            "\\.";
    public static final String REGEX_DOLLAR =
            "$";
    public static final String REGEX_EXCLAMATION =
            "!";
    public static final String REGEX_F_SLASH =
            "/";
    /**
     * A plain dot, used as literal text with String.replace rather than as a pattern.
     */
    public static final String REGEX_DOT =
            ".";
    /**
     * Separates namespace from path, as in "g:/users"; ServiceResource splits on it and accepts
     * exactly one.
     */
    public static final String REGEX_COLON =
            ":";
    /**
     * Builds the anchored pattern ^[0-9a-zA-Z\*]+([_\.\-/][0-9a-zA-Z\*]+?)*?$, which is a run of
     * letters, digits or stars followed by any number of groups, each a separator (underscore,
     * dot, hyphen or slash) and another such run. So "g", "my.ns" and "app*-v2" pass, while
     * "a..b", "ns-" and anything with a colon fail. Because it is built with concat calls it is
     * not a compile-time constant.
     */
    public static final String REGEX_RESOURCENS_VALIDATOR =
            REGEX_CARET
            .concat("[")
            .concat("0-9a-zA-Z")
            .concat("\\*]+(")
            .concat("[")
            .concat("_")
            .concat("\\.")
            .concat("\\-")
            .concat("/]")
            .concat("[")
            .concat("0-9a-zA-Z")
            .concat("\\*]+?)*?")
            .concat(REGEX_DOLLAR);
    // Identity :: Crypto constant
    public static final String HASHING_ALG =
            "hash_alg";
    public static final String KEY =
            "key";
    public static final String ALG =
            "alg";
    public static final String MASTER_KEY_ID =
            "master_key_id";
    public static final String KEY_SIZE =
            "key_size";
    public static final String BASIC_TENANT_ENC_TAG =
            ":tenc:";
    public static final String BASIC_MASTER_ENC_TAG =
            ":menc:";
    /**
     * Follows the same colon-wrapped form as the tenant and master tags above.
     */
    public static final String AWS_ENC_TAG =
            ":awskms:";
    public static final String AZURE_ENC_TAG =
            ":azurekv:";
    /**
     * "SHA-1" is a standard algorithm name accepted by java.security.MessageDigest.getInstance.
     */
    public static final String HASHING_ALG_VAL =
            "SHA-1";
    public static final String ROTATE =
            "rotate";
    public static final String AES_ALG =
            "aes";
    public static final String DES_ALG =
            "des";
    /**
     * A Charset rather than a name string, so it can go to String.getBytes or new String without
     * the checked UnsupportedEncodingException that a charset name brings.
     */
    public static final Charset ENCODING =
            StandardCharsets.UTF_8;
    // Identity :: KSA response attributes
    public static final String KEY_ID =
            "key_id";
    // Identity :: Service Resource Metatdata
    public static final String ALLOW_SSO =
        "allow_sso";
    public static final String OAUTH2_SUCCESS_URL_CONFIG =
        "oauth2_success_url_config";
    public static final String IDENTITY_META =
        "identity_meta";
    public static final String SUCCESS_URL_ALLOW_ANY =
        "allow_any";
    public static final String SUCCESS_URL_ALLOW_CUSTOM =
        "allow_custom";
    // Identity :: Resource Metadata master provider attributes
    public static final String X_KONY_INTEGRITY =
        "X-Kony-Integrity";
    public static final String X_KONY_PASSTHROUGH =
        "X-Kony-Passthrough";
    public static final String X_KONY_API_VERSION =
        "X-Kony-API-Version";
    public static final String AUTO_EXTEND =
        "auto_extend";
    public static final String SESSION_IDLE_TIMEOUT_MINS =
        "session_idle_timeout_mins";
    public static final String SESSION_MAX_DURATION_MINS =
        "session_max_duration_mins";
    public static final String IS_INTEGRITY_ENABLED =
        "is_integrity_enabled";
    public static final String INTEGRITY_KEY_TYPE =
        "integrity_key_type";
    public static final String INTEGRITY_KEY =
        "integrity_key";
    public static final String CUSTOM_INTEGRITY_KEY_TYPE =
        "custom";
    public static final String DEFAULT_INTEGRITY_KEY_TYPE =
        "default";
    public static final String IS_INTEGRITY_ENCRYPTED =
        "is_integrity_encrypted";
    public static final String INTEGRITY_CHECK_REQUIRED =
        "integrity_check_required";
    public static final String IS_RESPONSE_SECURITY_HEADERS_ENABLED =
        "is_response_security_headers_enabled";
    public static final String SHOW_SECURITY_ATTRIBUTES =
        "show_security_attributes";
    public static final String SERVICE_AUTH_HEADER =
        "service-auth-header";
    public static final String VERSION =
        "version";
    /**
     * Differs from VERSION only by the trailing "s", so the two are easy to confuse.
     */
    public static final String VERSIONS =
        "versions";
    public static final String DEFAULT_VERSION =
        "default_version";
    // Identity :: Providers metadata
    public static final String PROVIDER_METADATA_NAME =
        "name";
    public static final String PROVIDER_METADATA_DISPLAY_NAME =
        "display_name";
    public static final String PROVIDER_METADATA_PROVIDER_GUID =
        "provider_guid";
    public static final String PROVIDER_METADATA_LOGIN_TYPE =
        "login_type";
    public static final String PROVIDER_METADATA_TYPE =
        "type";
    public static final String PROVIDER_METADATA_SUB_TYPE =
        "sub_type";
    public static final String PROVIDER_METADATA_DEEPLINK_REQUIRED =
        "is_deeplink_required";
    public static final String PROVIDER_METADATA_OPTIONAL_PARAMS =
        "optional_params";
    public static final String PROVIDER_METADATA_MANDATORY_PARAMS =
        "mandatory_params";
    public static final String PROVIDERS_METADATA =
        "providers_metadata";
    public static final String PROVIDERS_METADATA_CHILDREN =
        "children";

    // Environment Constants
    public static final String AWS_KMS_ALIAS =
        "AWS_KMS_ALIAS";
    public static final String AZURE_KEY_VAULT_ALIAS =
        "AZURE_KEY_VAULT_ALIAS";

    //MFA Constants
    public static final String IS_MFA_ENABLED =
        "is_mfa_enabled";
    public static final String MFA_METADATA =
        "mfa_meta";
    public static final String SESSION_ID =
        "session_id";

    //EMM Constants
    //server access key
    public static final String ENV_FEATURE_ACCESS_SERVER =
        "server";
    //EMM access key
    public static final String ENV_FEATURE_ACCESS_EMM =
        "emm";
    //Logic access key
    public static final String ENV_FEATURE_ACCESS_LOGIC =
        "logic";
    //Sync access key
    public static final String ENV_FEATURE_ACCESS_SYNC =
        "sync";
    //KPNS access key
    public static final String ENV_FEATURE_ACCESS_KPNS =
        "kpns";
    //Build_Client_App access key
    public static final String ENV_FEATURE_ACCESS_BUILD_CLIENT_APP =
        "build_client_app";
    //Logging access key
    public static final String ENV_FEATURE_ACCESS_LOGGING =
        "logging";

    // Auth refresh token
    public static final String AUTH_REFRESH_TOKEN =
        "auth_refresh_token";
    public static final String BACKEND_REFRESH_TOKEN =
        "backend_refresh_token";
    /**
     * "grant_type" and "refresh_token" are the OAuth 2.0 parameter name and value for a refresh
     * grant.
     */
    public static final String GRANT_TYPE =
        "grant_type";
    /**
     * TokenConstants also has a REFRESH_TOKEN, with the value "refresh"; static imports of both
     * would clash, so qualify it with the class name.
     */
    public static final String REFRESH_TOKEN =
        "refresh_token";
    public static final String ENABLE_REFRESH_LOGIN =
        "enable_refresh_login";
    public static final String IS_ACTIVE_SESSION =
        "is_active_session";
    public static final String AUTH_REFRESH_TOKEN_SESSION_ID =
        "auth_refresh_token_session_id";

    // PKCE
    public static final String APP_VERIFIER =
        "app_verifier";
    public static final String APP_CHALLENGE =
        "app_challenge";
    public static final String ENABLE_IDENTITY_PKCE =
        "enable_identity_pkce";

    // Oauth session attributes
    public static final String OAUTH_SESSION_RESPONSE_TYPE =
        "oauth_session_response_type";
    /**
     * QUERY and COOKIE_HEADER below hold the "query" and "header" values for this key.
     */
    public static final String OAUTH_SESSION_RESPONSE_TYPE_QUERY =
        "query";
    public static final String OAUTH_SESSION_RESPONSE_TYPE_COOKIE_HEADER =
        "header";
    public static final String OAUTH_SESSION_ID =
        "oauth_session_id";
}
