/*
 * Defines the fixed set of outcome codes the auth service reports, each pairing a numeric code
 * with a human-readable message. Success is 0 and every failure is a distinct negative integer,
 * running without gaps from -1 to -129 in declaration order. The enum carries JAXB and Jackson
 * annotations so it can appear in XML or JSON responses. A few messages are format templates with
 * %s placeholders, so callers must fill them before showing them.
 */
package com.wellato.api.auth.common;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@JsonInclude(JsonInclude.Include.NON_NULL)
public enum ResultCode {
	/**
	 * Zero is the only non-negative code. Callers can tell success from failure by sign alone, and
	 * every constant below it carries a negative code.
	 */
	SUCCESS(0, "Success"), 
	/**
	 * This is the catch-all failure. FAILURE_EXCEPTION (-25) is a separate generic code for thrown
	 * exceptions, so the two are not interchangeable when callers compare codes.
	 */
	FAILURE_UNCATEGORIZED(-1, "Uncategorized Failure occured"), 
	/**
	 * Tenant problems have more than one code. This one is the general auth-service check, while
	 * FAILURE_GATEWAY_INVALID_TENANT (-43) covers a null or empty tenant name on the gateway path.
	 */
	FAILURE_INVALID_TENANT(-2, "Invalid Auth Service Tenant"),	
	FAILURE_INVALID_CREDENTIALS(-3, "Invalid User/App Credentials"),
	FAILURE_INVALID_USER_CREDENTIALS(-4, "Invalid User Credentials"),
	FAILURE_INVALID_TOKEN(-5, "Token invalid"),
	FAILURE_EXPIRED_TOKEN(-6, "Token expired"),
	FAILURE_INVALID_PROVIDER(-7, "Invalid Provider"),
	FAILURE_USER_NOT_ACTIVE(-8, "This User is not currently active"),
	FAILURE_INVALID_APP_CREDENTIALS(-9, "Invalid App Credentials"),
	FAILURE_INVALID_SCOPE(-10, "Invalid Scope"),
	FAILURE_BAD_URL(-11, "Bad URL Format"),
	FAILURE_UNSUPPORTED(-12, "UnSupported Operation"),
	FAILURE_INVALID_GRANT_TYPE(-13, "Invalid Grant Type"),
	FAILURE_EXTERNAL_IDP(-14, "Configured IdP Service Unavailable"),
	FAILURE_NO_SYSTEM_CLAIMS(-15, "Error Reading System Claims"),
	FAILURE_INVALID_KEY_PAIR(-16, "Invalid Key Pair"),
	FAILURE_INVALID_OPERATION(-17, "Invalid Operation"),
	FAILURE_USER_NOT_AUTHORIZED_FOR_TENANT(-18, "User not authorized for tenant"),
	FAILURE_MALFORMED_INPUT(-19, "Malformed input"),
	FAILURE_EXTERNAL(-20,"Failure from external Idp"),
	FAILURE_FIND_UPDATE_TOKEN(-21,"failure finding/updating token"),
	FAILURE_EXTERNAL_IDP_CERT_INVALID(-22, "Configured IdP Service Certificate Invalid / Self Signed."),
	FAILURE_NO_TOKEN_FOUND(-23, "No tokens were found"),
	FAILURE_INVALID_SERVICE_TYPE(-24, "Invalid Service Type in the Request"),
	FAILURE_EXCEPTION(-25, "Exception occured"),
	FAILURE_PROVIDER_EXIST_FOR_APP(-26, "providers exist for app, please pass provider and user cred info"),
	FAILURE_PROVIDER_NOT_EXIST_IN_APP_SERVICES(-27, "given provider not exist in app services"),
	FAILURE_CONSTRAINTS_VALIDATION(-28, "Constraints validation Failed"),
	FAILURE_GATEWAY_CONFIG_NULL(-29, "Gateway Config is null"),
	FAILURE_GATEWAY_INPUT_CLAIM_INVALID(-30, "Input Claims token is null."),
	FAILURE_GATEWAY_ERR_TOKEN_DESER(-31, "InvalidToken: De-serialization error"),
	FAILURE_GATEWAY_METADATA_ERR(-32, "TokenValidationError: Could not get metadata"),
	FAILURE_GATEWAY_INVALID_TOKEN_SIG(-33, "InvalidToken: Invalid Signature"),
	FAILURE_GATEWAY_TRUSTED_AUTH_INVALID_TOKEN(-34, "Exception in Get Trusted auth url"),
	FAILURE_GATEWAY_TOKEN_EXPIRED(-35, "InvalidToken: Token Expired"),
	/**
	 * This template needs four %s arguments, in order: tenant, token issuer, trusted issuer and
	 * accounts auth URL. With fewer arguments, String.format throws
	 * MissingFormatArgumentException. Passed unformatted, the raw %s markers reach the client.
	 */
	FAILURE_GATEWAY_ISSUER_NOT_TRUSTED(-36, "InvalidToken: Issuer not trusted for tenant %s, TokenIssuer: %s, Trusted Issuer is %s, Accounts Auth Url is %s"),
	FAILURE_GATEWAY_GET_TRUSTED_AUTH_TOKEN(-37, "Exception in getting Get Trusted Auth Token"),
	/**
	 * This message is a two-argument template. For example, String.format(getMessage(), "p1",
	 * "p2") yields "Provider Id Mismatched with token providerId- Given p1 - ClaimsProviderId p2".
	 */
	FAILURE_GATEWAY_PROVIDER_ID_MISMATCH(-38, "Provider Id Mismatched with token providerId- Given %s - ClaimsProviderId %s"),
	FAILURE_GATEWAY_ERR_GET_BACKEND_TOKEN(-39, "Exception in getting Backend Token"),
	FAILURE_GATEWAY_INVALID_RES_PATH(-40, "InvalidResourcePath: null or empty resource path"),
	FAILURE_GATEWAY_INVALID_RESOURCE(-41, "Invalid resource namespace/path"),
	/**
	 * The single %s receives the auth URL input that failed the endpoint check.
	 */
	FAILURE_GATEWAY_INVALID_AUTH_URL(-42, "Auth Service Endpoint not properly set. input: %s"),
	FAILURE_GATEWAY_INVALID_TENANT(-43, "Tenant Name is null or empty."),
	FAILURE_GATEWAY_INVALID_MAP(-44, "Params map is null"),
	FAILURE_GATEWAY_INVALID_ACCOUNT_ID(-45, "Account Id is null or empty"),
	/**
	 * A refresh token that has expired gets its own code, -46, apart from FAILURE_EXPIRED_TOKEN
	 * (-6). A caller can therefore separate a lapsed access token from a lapsed refresh token.
	 */
	FAILURE_REFRESH_TOKEN_EXPIRED(-46,"Refresh token expired"),
	FAILURE_GATEWAY_TIMEOUT(-47, "backend service request timed out"),
	FAILURE_BAD_REQUEST(-48, "Invalid input"),
	FAILURE_GATEWAY_UNAUTHORIZED(-49, "User is unauthorized to perform this operation"),
	FAILURE_PROVIDER_COMMUNICATION(-50, "Error communicating with provider"),
	FAILURE_ADMISSION_DISALLOWED(-51, "User creation disallowed by Provider Admission Policy"),
	FAILURE_GATEWAY_ERR_GET_SECURITY_ATTRIBUTES(-52, "Exception in fetching security attributes"),
	FAILURE_GATEWAY_ERR_GET_USER_ATTRIBUTES(-53, "Exception in fetching user attributes"),
	FAILURE_GATEWAY_ERR_GET_USER_DATA(-54, "Exception in fetching user data"),
	FAILURE_SESSION_INVALID(-55, "Session Invalid"),
	FAILURE_BACKEND_TOKENS_TOO_LARGE(-56, "Backend Token(s) are too large"),
	/**
	 * From here to -79, the directory failures come in pairs. Each AD code is followed by its
	 * OpenLDAP counterpart for the same kind of error (credentials, configuration, internal
	 * exception, root domain).
	 */
	FAILURE_GATEWAY_ERR_GET_PROFILE(-57, "Exception in fetching User Profile"),
	FAILURE_GATEWAY_ERR_LOGIN(-58, "login failure"),
	FAILURE_GATEWAY_ERR_LOGOUT(-59, "logout failure"),
	FAILURE_GATEWAY_INVALID_RES_PERM(-60, "Invalid resource permission"),
	FAILURE_INVALID_KEY_ALGORITHM(-61, "Invalid Key Algorithm"),
	FAILURE_COMMUNICATION_ACTIVE_DIRECTORY(-62, "Could not connect to Active directory"),
	FAILURE_INVALID_DOMAIN(-63, "Invalid Active directory Domain"),
	FAILURE_SSO_NOT_ENABLED_FOR_APP_PROVIDER(-64, "SSO not enabled for app on associated provider"),
	FAILURE_INVALID_INPUT(-65, "Some of the input parameters provided are invalid"),
	FAILURE_OBJECT_CLASS_ATTR(-66, "Object Class is is either missing or null/empty"),
	FAILURE_NO_USER(-67, "No Users found"),
	FAILURE_TOKEN_ENDPOINT_OAUTH2(-68, "Failed while invoking token endpoint. Recheck token endpoint, Client Authentication scheme and client secret"),
	FAILURE_PROFILE_ENDPOINT_OAUTH2(-69,"Failed while invoking profile endpoint. Please check its reachable and access is allowed in the OAuth app"),
	FAILURE_MULTIPLE_USERS(-70, "Multiple users with same username are found"),
	FAILURE_INVALID_PROVIDER_OR_CREDENTIALS(-71, "Invalid Provider Configuration or User Credentials"),
	FAILURE_INVALID_CREDENTIALS_AD(-72, "Wrong Username/Password provided for AD connection"),
	FAILURE_INVALID_CREDENTIALS_OPENLDAP(-73, "Wrong Username/Password provided for OpenLDAP connection"),
	FAILURE_INVALID_CONFIGURATION_AD(-74, "Unable to connect to AD. Please ensure correct url and correct distinguished name for domain is provided"),
	FAILURE_INVALID_CONFIGURATION_OPENLDAP(-75,"Unable to connect. Please ensure correct url, correct DN and Federation ID for domain are correct"),
	FAILURE_INTERNAL_EXCEPTION_AD(-76, "Internal exception occured while authenticating to AD"),
	FAILURE_INTERNAL_EXCEPTION_OPENLDAP(-77, "Internal exception occured while authenticating to OpenLDAP"),
	FAILURE_INVALID_ROOT_DOMAIN_AD(-78, "Invalid Root Domain for AD"),
	FAILURE_INVALID_ROOT_DOMAIN_OPENLDAP(-79, "Invalid Root Domain for Open LDAP"),
	FAILURE_INVALID_DN(-80, "Unable to parse DN or Invalid Domain"),
	FAILURE_TEST_CONNECTION_NOT_SUPPORTED(-81, "Test Connection is not supported for this provider"),
	FAILURE_DIAGNOSTICS(-82, "Error in collecting diagnostic information"),
	FAILURE_AUTHORIZATION_CODE_MISSING(-83, "Authorization code is missing in request body"),
	FAILURE_REFRESH(-84,"Failed to refresh token. Check if refresh supported by backend"),
	FAILURE_LICENSE_ACTIVATION(-85, "Failed to activate the license"),
	FAILURE_LICENSE_NOT_ACTIVATED(-86, "License is not activated"),
	FAILURE_LICENSE_ALREADY_ACTIVATED(-87, "License is already activated. Cannot activate more than once"),
	FAILURE_LICENSE_ISSUER_CERT_ABSENT_IN_REQUEST(-88,"No issuer cert found in request"),
	FAILURE_LICENSE_INFO_ABSENT_IN_REQUEST(-89,"No license info found in request"),
	FAILURE_LICENSE_TAMPERED_KEY(-90,"Public key is found to be tampered"),
	FAILURE_LICENSE_TAMPERED_DATA(-91,"License data is found to be tampered"),
	FAILURE_LICENSE_NOT_FOUND(-92,"License Info is not found"),
        /**
         * The one %s is the name of the SSO provider whose profile produced no session puid.
         */
        FAILURE_NO_SSO_PROFILE(-93, "linking identities failed due to null session puid. Check that sso provider %s has user profile enabled."),
        /**
         * The one %s is the provider name. The message lists the conditions the provider config
         * must meet: OAuth2 or SAML type, profile enabled, email attribute configured.
         */
        FAILURE_INVALID_EXTERNAL_PROVIDER(-94,"Provider config invalid. Check that provider %s is of type OAuth2/Saml, has profile enabled and email attribute is configured."),
	FAILURE_LICENSE_INFO_TAMPERED_IN_REQUEST(-95,"License Info tampered in request"),
	FAILURE_MISSING_EXTENSION_GRANT_TYPE(-96, "missing extension grant_type value"),
	FAILURE_INSUFFICIENT_PRIVILEGE(-97, "User has insufficient privilege for this operation."),
	FAILURE_ACCOUNT_USERS(-98, "Failure occurred while fetching users of account"),
	FAILURE_INVALID_JWT_SIGNATURE(-99, "JWT Signature validation failed."),
	FAILURE_GATEWAY_FETCH_LICENSE_MAP(-100, "Failure occured while fetching license map"),
	FAILURE_LICENSE_RECIPIENT_CERT_ABSENT_IN_REQUEST(-101,"No recipient cert found in request"),
	FAILURE_CONFLICT_RESERVED_RESOURCE_NAME(-102,"Given resource name is a reserved name and already part of MF."),
	FAILURE_CONFLICT_RESOURCE_NAME(-103,"Given resource name is conflicting with an existing resource's name."),
	FAILURE_GATEWAY_GET_APPS(-104, "Failed to fetch apps by service name and type."),
	FAILURE_GATEWAY_GET_PROVIDERS_OF_APPS(-105, "Failed to fetch providers of app."),
	FAILURE_GATEWAY_GET_APPS_EMPTY_SERVICE_INPUTS(-106, "Service name or Service type is null or empty"),
	FAILURE_GATEWAY_GET_PROVIDERS_OF_APPS_EMPTY_APPID(-107, "AppId is null or empty"),
	FAILURE_MISSING_OTP(-108,"MFA Token is null or empty."),
	FAILURE_GATEWAY_FILTER_PROVIDERS(-109,"Failed to fetch providers by given provider filter."),
	FAILURE_GATEWAY_FILTER_PROVIDERS_NULL_PROVIDER_TYPE(-110,"Provider type is null"),
	FAILURE_INTEGRITY_CHECK(-111,"Integrity check failed."),
	FAILURE_VALIDATE_INTEGRITY_HEADER(-112,"Failed to validate integrity header."),
	FAILURE_GENERATE_INTEGRITY_HEADER(-113,"Failed to generate integrity header."),
	FAILURE_FETCH_INTEGRITY_DETAIL(-114,"Failed to fetch integrity details."),
	FAILURE_INVALID_SERVICE_TO_IDENTITY_AUTH_TOKEN(-115,"Service to Identity auth token is invalid"),
	FAILURE_INVALID_HEADER(-116, "Some of the header values provided are invalid"),
	FAILURE_GATEWAY_GET_APP_ATTRIBUTES(-117, "Failed to fetch app attributes for given token."),
	/**
	 * This code and -126 both concern repeated failed logins. This one reports a locked user
	 * account, while -126 reports that the traffic itself was flagged.
	 */
	FAILURE_USER_BLOCKED_DUE_TO_INVALID_LOGINS(-118, "User account locked due to multiple failed login attempts. Please contact system administrator."), 
	FAILURE_USER_NOT_AUTHORIZED_FOR_FEATURE_IN_TENANT(-119, "User not authorized for feature"),
	FAILURE_PROVIDER_TYPE_NOT_USERSTORE(-120, "Provider type is not userRepository"),
	FAILURE_EMAIL_SENDING_FAILED(-121, "The Attempt to send email has failed"),
	FAILURE_ALLOWED_SESSIONS_LIMIT_REACHED(-122, "User's allowed session limit reached."),
	FAILURE_INVALID_TOKEN_TYPE(-123, "InvalidToken: Invalid Token Type"),
	FAILURE_INVALID_TOKEN_CLIENT_MISMATCH(-124, "InvalidToken: Audience and Client Credentials Mismatch"),
	/**
	 * The message tells the client about the DOWNLOAD CONFLICTS and CONTINUE choices. Any change
	 * to those labels should match whatever client text offers them.
	 */
	FAILURE_CSV_USERS_ALREADY_EXIST(-125, "Some of the users already exist in the user store. DOWNLOAD CONFLICTS will give list of existing users. CONTINUE will overwrite existing users and invalidate any application active sessions."),
	FAILURE_INVALID_LOGIN_ATTEMPTS_LIMIT_REACHED(-126, "Too Many Failed Login Requests. Traffic Flagged."),
	FAILURE_INVALID_ADDITIONAL_PATH_PARAMS(-127, "Invalid additional path params"),
	FAILURE_INVALID_PKCE_PARAMS(-128, "Invalid PKCE params"),
	/**
	 * This is the last constant, so it ends with a semicolon. That semicolon closes the constant
	 * list and lets the fields and constructor follow. A constant added after it would take -130
	 * to keep the codes unique and contiguous.
	 */
	FAILURE_MISSING_PKCE_COOKIE_PARAM(-129, "PKCE params are missing in request. Please check if CORS setting is properly configured in Fabric Identity.");
	
	/**
	 * The numeric identifier is set once per constant and is final, so it cannot change at
	 * runtime. No two constants share a value.
	 */
	@XmlElement
	private final int code;
	/**
	 * The message is the raw text, placeholders included. It is never formatted inside this enum.
	 */
	@XmlElement
	private final String message;

	/**
	 * Each constant runs this constructor exactly once, when the enum class is initialised. An
	 * enum constructor is implicitly private, so no new codes can be created outside the list
	 * above.
	 */
	private ResultCode(int code, String message) {
		// The code is stored as given, with no range or uniqueness check. Distinct values depend
		// only on how the constants are declared.
		this.code = code;
		this.message = message;
	}

	/**
	 * This returns the integer for this constant, such as -5 for FAILURE_INVALID_TOKEN. Callers
	 * can use it to compare outcomes numerically instead of by enum name.
	 */
	public int getCode() {
		return code;
	}

	/**
	 * This returns the stored text unchanged. For the five templated constants (-36, -38, -42,
	 * -93, -94), the caller must pass it through String.format with the matching number of
	 * arguments.
	 */
	public String getMessage() {
		return message;
	}
}
