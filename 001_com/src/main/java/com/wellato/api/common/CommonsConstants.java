/*
 * Shared map keys, a header name, URL schemes and default ports used across the program; the class
 * holds only constants and cannot be instantiated.
 */
package com.wellato.api.common;

public final class CommonsConstants {
	/**
	 * The values are the literal keys, so changing a value changes the key for every user of the
	 * constant, while renaming a constant does not.
	 */
	public static final String PROFILES = "profiles";
	public static final String CLAIMS_TOKEN = "claims_token";
	public static final String PROVIDER_TOKEN = "provider_token";
	public static final String PROVIDER_TOKENS = "provider_tokens";
	public static final String REFRESH_TOKEN = "refresh_token";
	public static final String SSO_TOKEN = "sso_token";
	public static final String SERVICE_DOC_ETAG = "service_doc_etag";
	public static final String APP_VERSION = "app_version";
	public static final String APP_DEFAULT_VERSION = "app_default_version";
	public static final String USER_ATTRIBUTES = "user_attributes";
	public static final String SECURITY_ATTRIBUTES = "security_attributes";
	public static final String APP_ATTRIBUTES = "app_attributes";
	public static final String APP_ID = "app_id";
	public static final String APP_NAME = "app_name";
	public static final String APP_BASE_ID = "baseid";
	public static final String PROFILE = "profile";
	/**
	 * TSG_ID and TSG_NAME hold the plain keys "id" and "name", so these strings are not unique to
	 * this group of constants.
	 */
	public static final String TSG_ACS_NAME = "acs_name";
	public static final String TSG_ID = "id";
	public static final String TSG_MEMBERS = "trust_group_members";
	public static final String TSG_TRUSTED_GROUPS = "trusted_groups";
	public static final String TSG_HOST_NAME = "host_name";
	public static final String TSG_NAME = "name";
	public static final String TSG_MEMBER_URL = "url";
	public static final String TSG_MEMBER_FEATURE = "feature";
	public static final String TSG_MEMBER_METADATA = "metadata";
	public static final String TSG_GROUPS_GROUPID = "groupid";
	public static final String X_KONY_HOSTNAME = "X-Kony-HostName";
	/**
	 * 443 and 80 are the standard default ports for the https and http schemes declared just
	 * below.
	 */
	public static final int DEFAULT_HTTPS_PORT = 443;
	public static final int DEFAULT_HTTP_PORT = 80;
	public static final String SCHEME_HTTPS = "https";
	public static final String SCHEME_HTTP = "http";
	public static final String BACKEND_REFRESH_TOKENS = "backend_refresh_tokens";

	// Prevent the class from getting instantiated
	private CommonsConstants() {
		super();
	}
}
