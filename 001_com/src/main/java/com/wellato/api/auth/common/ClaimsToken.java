/*
 * Carries a claims token value with its exp number, two flags, MFA metadata and a session id. JAXB
 * reads and writes it field by field under the XmlElement names, which the JsonbProperty
 * annotations repeat for JSON-B. Jackson's NON_NULL rule drops a null value, mfaMetadata or
 * sessionId, but exp and both booleans are primitives and so always appear.
 */
package com.wellato.api.auth.common;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;

import javax.json.bind.annotation.JsonbProperty;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * ClaimsToken class
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ClaimsToken {

	private String value;

	/**
	 * A primitive long, so an unset value reads as 0 and cannot be told apart from an explicit 0.
	 */
	private long exp;

	@XmlElement(name = "integrity_check_required", nillable = true)
	@JsonbProperty("integrity_check_required")
	private boolean integrityCheckRequired;

	@XmlElement(name = "is_mfa_enabled", nillable = true)
	@JsonbProperty("is_mfa_enabled")
	private boolean isMfaEnabled;

	/**
	 * Stored as passed to the setter, not copied.
	 */
	@XmlElement(name = "mfa_meta", nillable = true)
	@JsonbProperty("mfa_meta")
	private HashMap<String, Object> mfaMetadata;

	@XmlElement(name = "session_id", nillable = true)
	@JsonbProperty("session_id")
	private String sessionId;

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the exp
	 */
	public long getExp() {
		return exp;
	}

	/**
	 * @param exp the exp to set
	 */
	public void setExp(long exp) {
		this.exp = exp;
	}

	@JsonbProperty("integrity_check_required")
	public boolean isIntegrityCheckRequired() {
		return integrityCheckRequired;
	}

	@JsonbProperty("integrity_check_required")
	public void setIntegrityCheckRequired(boolean integrityCheckRequired) {
		this.integrityCheckRequired = integrityCheckRequired;
	}

	/**
	 * Named getIsMfaEnabled rather than isMfaEnabled, so the JsonbProperty pins the JSON-B key to
	 * "is_mfa_enabled" to match the XML element.
	 */
	@JsonbProperty("is_mfa_enabled")
	public boolean getIsMfaEnabled() {
		return isMfaEnabled;
	}

	@JsonbProperty("is_mfa_enabled")
	public void setIsMfaEnabled(boolean isMFAEnabled) {
		this.isMfaEnabled = isMFAEnabled;
	}

	@JsonbProperty("mfa_meta")
	public HashMap<String, Object> getMfaMetadata() {
		return mfaMetadata;
	}

	@JsonbProperty("mfa_meta")
	public void setMfaMetadata(HashMap<String, Object> mfaMetadata) {
		this.mfaMetadata = mfaMetadata;
	}

	@JsonbProperty("session_id")
	public String getSessionId() {
		return sessionId;
	}

	@JsonbProperty("session_id")
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

}
