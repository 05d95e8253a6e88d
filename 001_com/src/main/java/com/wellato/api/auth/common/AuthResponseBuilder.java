/*
 * Collects the twelve AuthResponse values one call at a time and hands them to the AuthResponse
 * constructor in build. Each setter stores its argument and returns this, so calls chain, and a
 * second call for the same value replaces the first. Values never set reach the response as null.
 * build can run more than once; each call makes a new AuthResponse, but all of them share the same
 * map objects the builder holds.
 */
package com.wellato.api.auth.common;

import java.util.HashMap;
import java.util.Map;

public class AuthResponseBuilder {

	private BaseProfile profile;

	private HashMap<String, Object> profilesMap;

	private ClaimsToken claimsToken;

	private HashMap<String, Object> providerToken;

	private HashMap<String, Object> providerTokensMap;

	private String refreshToken;

	private String ssoToken;

	private String serviceDocETag;

	private Map<String, Map<String, Object>> userAttributes;

	private Map<String, Map<String, Object>> securityAttributes;

	private Map<String, Object> appAttributes;

	private Map<String, String> backendRefreshTokens;

	public AuthResponseBuilder profile(BaseProfile baseProfile) {
		this.profile = baseProfile;
		return this;
	}

	public AuthResponseBuilder profilesMap(HashMap<String, Object> baseProfileMap) {
		this.profilesMap = baseProfileMap;
		return this;
	}

	public AuthResponseBuilder claimsToken(ClaimsToken claimsToken) {
		this.claimsToken = claimsToken;
		return this;
	}

	public AuthResponseBuilder providerToken(HashMap<String, Object> providerToken) {
		this.providerToken = providerToken;
		return this;
	}

	public AuthResponseBuilder providerTokensMap(HashMap<String, Object> providerTokensMap) {
		this.providerTokensMap = providerTokensMap;
		return this;
	}

	public AuthResponseBuilder refreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
		return this;
	}

	public AuthResponseBuilder ssoToken(String ssoTokenParam) {
		this.ssoToken = ssoTokenParam;
		return this;
	}

	public AuthResponseBuilder serviceDocETag(String serviceDocETagParam) {
		this.serviceDocETag = serviceDocETagParam;
		return this;
	}

	public AuthResponseBuilder userAttributes(Map<String, Map<String, Object>> userAttributesParam) {
		this.userAttributes = userAttributesParam;
		return this;
	}

	public AuthResponseBuilder securityAttributes(Map<String, Map<String, Object>> securityAttributesParam) {
		this.securityAttributes = securityAttributesParam;
		return this;
	}

	public AuthResponseBuilder appAttributes(Map<String, Object> appAttributesParam) {
		this.appAttributes = appAttributesParam;
		return this;
	}

	public AuthResponseBuilder backendRefreshTokens(Map<String, String> backendRefreshTokens) {
		this.backendRefreshTokens = backendRefreshTokens;
		return this;
	}

	/**
	 * Arguments must stay in the constructor's parameter order; the adjacent pair of HashMaps, the
	 * three Strings and the two nested maps share types, so a swap among them would still compile
	 * and silently put values under the wrong keys.
	 */
	public AuthResponse build() {
		return new AuthResponse(profile, profilesMap, claimsToken, providerToken, providerTokensMap, refreshToken,
				ssoToken, serviceDocETag, userAttributes, securityAttributes, appAttributes, backendRefreshTokens);
	}

}
