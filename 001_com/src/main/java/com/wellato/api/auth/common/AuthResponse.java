/*
 * Holds the result of an authentication call as a plain data object that JAXB, JSON-B and Jackson
 * can each read and write. AuthResponseBuilder fills it through the package-private constructor,
 * while the public no-argument constructor and public setters let it be filled one property at a
 * time. JAXB reads the fields directly (FIELD access) under their XmlElement names, and the
 * JsonbProperty names on fields and accessors repeat those same snake_case names, so XML and
 * JSON-B use one key set. Jackson's NON_NULL rule drops every field left null, and unknown input
 * keys are ignored.
 */
package com.wellato.api.auth.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

import javax.json.bind.annotation.JsonbProperty;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * AuthResponse class
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AuthResponse {

	/**
	 * Has no XmlElement or JsonbProperty, so JAXB field access and JSON-B both fall back to the
	 * property name "profile".
	 */
	private BaseProfile profile;

	/**
	 * Declared as HashMap rather than Map, so the builder, the constructor and the getter all
	 * require and expose that concrete type.
	 */
	@XmlElement(name = "profiles")
	@JsonbProperty("profiles")
	private HashMap<String, Object> profilesMap;

	@XmlElement(name = "claims_token")
	@JsonbProperty("claims_token")
	private ClaimsToken claimsToken;

	@XmlElement(name = "provider_token")
	@JsonbProperty("provider_token")
	private HashMap<String, Object> providerToken;

	@XmlElement(name = "provider_tokens")
	@JsonbProperty("provider_tokens")
	private HashMap<String, Object> providerTokensMap;

	@XmlElement(name = "refresh_token")
	@JsonbProperty("refresh_token")
	private String refreshToken;

	@XmlElement(name = "sso_token")
	@JsonbProperty("sso_token")
	private String ssoToken;

	@XmlElement(name = "service_doc_etag")
	@JsonbProperty("service_doc_etag")
	private String serviceDocETag;

	/**
	 * Two levels deep: each outer key maps to its own map of values, unlike the flat appAttributes
	 * below.
	 */
	@XmlElement(name = "user_attributes")
	@JsonbProperty("user_attributes")
	private Map<String, Map<String, Object>> userAttributes;

	@XmlElement(name = "security_attributes")
	@JsonbProperty("security_attributes")
	private Map<String, Map<String, Object>> securityAttributes;

	@XmlElement(name = "app_attributes")
	@JsonbProperty("app_attributes")
	private Map<String, Object> appAttributes;

	@XmlElement(name = "backend_refresh_tokens")
	@JsonbProperty("backend_refresh_tokens")
	private Map<String, String> backendRefreshTokens;

	public AuthResponse() {
	}

	/**
	 * Package-private, so Java code outside this package builds instances through
	 * AuthResponseBuilder.build. Every argument is stored as given, maps included, so later
	 * changes to a map passed in show up in this response; nothing is validated and any argument
	 * may be null.
	 */
	AuthResponse(BaseProfile profile, HashMap<String, Object> profilesMap, ClaimsToken claimsToken,
			HashMap<String, Object> providerToken, HashMap<String, Object> providerTokensMap, String refreshToken,
			String ssoToken, String serviceDocETag, Map<String, Map<String, Object>> userAttributes,
			Map<String, Map<String, Object>> securityAttributes, Map<String, Object> appAttributes,
			Map<String, String> backendRefreshTokens) {
		this.profile = profile;
		this.claimsToken = claimsToken;
		this.setProviderToken(providerToken);
		this.setRefreshToken(refreshToken);
		this.setSsoToken(ssoToken);
		this.setProfilesMap(profilesMap);
		this.setProviderTokensMap(providerTokensMap);
		this.setServiceDocETag(serviceDocETag);
		this.setUserAttributes(userAttributes);
		this.setSecurityAttributes(securityAttributes);
		this.setAppAttributes(appAttributes);
		this.setBackendRefreshTokens(backendRefreshTokens);
	}

	@JsonbProperty("provider_tokens")
	public HashMap<String, Object> getProviderTokensMap() {
		return providerTokensMap;
	}

	/**
	 * Private, like setProfilesMap, so after construction other Java code cannot replace this map;
	 * a response built without it keeps it null, and NON_NULL keeps it out of Jackson output.
	 */
	@JsonbProperty("provider_tokens")
	private void setProviderTokensMap(HashMap<String, Object> providerTokensMap) {
		this.providerTokensMap = providerTokensMap;
	}

	@JsonbProperty("profiles")
	public HashMap<String, Object> getProfilesMap() {
		return profilesMap;
	}

	@JsonbProperty("profiles")
	private void setProfilesMap(HashMap<String, Object> profilesMap) {
		this.profilesMap = profilesMap;
	}

	@JsonbProperty("provider_token")
	public HashMap<String, Object> getProviderToken() {
		return providerToken;
	}

	@JsonbProperty("provider_token")
	public void setProviderToken(HashMap<String, Object> providerToken) {
		this.providerToken = providerToken;
	}

	public BaseProfile getProfile() {
		return profile;
	}

	public void setProfile(BaseProfile profile) {
		this.profile = profile;
	}

	/**
	 * The accessor pair is named getToken/setToken while the field is claimsToken; the
	 * JsonbProperty keeps the JSON-B key at "claims_token" so it matches the XML element despite
	 * the differing property name.
	 */
	@JsonbProperty("claims_token")
	public ClaimsToken getToken() {
		return claimsToken;
	}

	@JsonbProperty("claims_token")
	public void setToken(ClaimsToken token) {
		this.claimsToken = token;
	}

	@JsonbProperty("refresh_token")
	public String getRefreshToken() {
		return refreshToken;
	}

	@JsonbProperty("refresh_token")
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	@JsonbProperty("sso_token")
	public String getSsoToken() {
		return ssoToken;
	}

	@JsonbProperty("sso_token")
	public void setSsoToken(String ssoToken) {
		this.ssoToken = ssoToken;
	}

	@JsonbProperty("service_doc_etag")
	public String getServiceDocETag() {
		return serviceDocETag;
	}

	@JsonbProperty("service_doc_etag")
	public void setServiceDocETag(String serviceDocETag) {
		this.serviceDocETag = serviceDocETag;
	}

	@JsonbProperty("user_attributes")
	public Map<String, Map<String, Object>> getUserAttributes() {
		return userAttributes;
	}

	@JsonbProperty("user_attributes")
	public void setUserAttributes(Map<String, Map<String, Object>> userAttributes) {
		this.userAttributes = userAttributes;
	}

	@JsonbProperty("security_attributes")
	public Map<String, Map<String, Object>> getSecurityAttributes() {
		return securityAttributes;
	}

	@JsonbProperty("security_attributes")
	public void setSecurityAttributes(Map<String, Map<String, Object>> securityAttributes) {
		this.securityAttributes = securityAttributes;
	}

	@JsonbProperty("app_attributes")
	public Map<String, Object> getAppAttributes() {
		return appAttributes;
	}

	@JsonbProperty("app_attributes")
	public void setAppAttributes(Map<String, Object> appAttributes) {
		this.appAttributes = appAttributes;
	}

	@JsonbProperty("backend_refresh_tokens")
	public Map<String, String> getBackendRefreshTokens() {
		return backendRefreshTokens;
	}

	@JsonbProperty("backend_refresh_tokens")
	public void setBackendRefreshTokens(Map<String, String> backendRefreshTokens) {
		this.backendRefreshTokens = backendRefreshTokens;
	}

}
