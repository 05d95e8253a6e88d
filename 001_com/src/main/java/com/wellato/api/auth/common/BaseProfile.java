/*
 * Serializable user profile whose six named fields are mirrored into the profileAttributes map
 * under the same keys used as their XML and JSON-B names. The six-argument constructor and each of
 * the six setters copy a value into that map, but only when the map exists, the key is not blank
 * and the value is not null. The no-argument constructor starts with an empty map and fills it
 * only as setters run. userAttributes and profileAttributes are held as private copies of what
 * callers pass in.
 */
package com.wellato.api.auth.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.wellato.api.util.CommonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.json.bind.annotation.JsonbProperty;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Base Profile class for the profile details
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BaseProfile implements Serializable {

	private static final long serialVersionUID = -3290768968684737816L;

	/**
	 * Each key is both the serialized name of a field and its key in profileAttributes, so
	 * changing one renames both.
	 */
	public static final String PROFILE_USERID_KEY = "userid";
	public static final String PROFILE_EMAIL_KEY = "email";
	public static final String PROFILE_FIRSTNAME_KEY = "firstname";
	public static final String PROFILE_LASTNAME_KEY = "lastname";
	public static final String PROFILE_URL_KEY = "profileurl";
	public static final String PROFILE_IMAGE_URL_KEY = "imageurl";

	/**
	 * Key stripped from the copy that setUserAttributes keeps.
	 */
	private static final String PROVIDER_PROFILE = "_provider_profile";

	@XmlElement(name = PROFILE_USERID_KEY)
	@JsonbProperty(PROFILE_USERID_KEY)
	private String userId;

	@XmlElement(name = PROFILE_EMAIL_KEY)
	@JsonbProperty(PROFILE_EMAIL_KEY)
	private String email;

	@XmlElement(name = PROFILE_FIRSTNAME_KEY)
	@JsonbProperty(PROFILE_FIRSTNAME_KEY)
	private String firstName;

	@XmlElement(name = PROFILE_LASTNAME_KEY)
	@JsonbProperty(PROFILE_LASTNAME_KEY)
	private String lastName;

	@XmlElement(name = PROFILE_IMAGE_URL_KEY)
	@JsonbProperty(PROFILE_IMAGE_URL_KEY)
	private String imageUrl;

	@XmlElement(name = PROFILE_URL_KEY)
	@JsonbProperty(PROFILE_URL_KEY)
	private String profileUrl;

	@XmlElement(name = "user_attributes")
	@JsonbProperty("user_attributes")
	private Map<String, Object> userAttributes;

	@XmlElement(name = "profile_attributes")
	@JsonbProperty("profile_attributes")
	private Map<String, Object> profileAttributes = new HashMap<>();

	public BaseProfile() {
	}

	public BaseProfile(String userId, String email, String firstName, String lastName, String imageUrl,
			String profileUrl) {
		super();
		this.email = email;
		this.firstName = firstName;
		this.lastName = lastName;
		this.userId = userId;
		this.imageUrl = imageUrl;
		this.profileUrl = profileUrl;
		this.fillProfileAttributes();
	}

	@JsonbProperty(PROFILE_USERID_KEY)
	public String getUserId() {
		return userId;
	}

	/**
	 * The map entry is written before the field, and a null value skips the map: setUserId("u1")
	 * then setUserId(null) leaves the field null while profileAttributes still maps "userid" to
	 * "u1". The other five field setters behave the same way.
	 */
	@JsonbProperty(PROFILE_USERID_KEY)
	public void setUserId(String userId) {
		setProfileAttribute(PROFILE_USERID_KEY, userId);
		this.userId = userId;
	}

	@JsonbProperty(PROFILE_IMAGE_URL_KEY)
	public String getImageUrl() {
		return imageUrl;
	}

	@JsonbProperty(PROFILE_IMAGE_URL_KEY)
	public void setImageUrl(String imageUrl) {
		setProfileAttribute(PROFILE_IMAGE_URL_KEY, imageUrl);
		this.imageUrl = imageUrl;
	}

	@JsonbProperty(PROFILE_URL_KEY)
	public String getProfileUrl() {
		return profileUrl;
	}

	@JsonbProperty(PROFILE_URL_KEY)
	public void setProfileUrl(String profileUrl) {
		setProfileAttribute(PROFILE_URL_KEY, profileUrl);
		this.profileUrl = profileUrl;
	}

	@JsonbProperty(PROFILE_EMAIL_KEY)
	public String getEmail() {
		return email;
	}

	@JsonbProperty(PROFILE_EMAIL_KEY)
	public void setEmail(String email) {
		setProfileAttribute(PROFILE_EMAIL_KEY, email);
		this.email = email;
	}

	@JsonbProperty(PROFILE_FIRSTNAME_KEY)
	public String getFirstName() {
		return firstName;
	}

	@JsonbProperty(PROFILE_FIRSTNAME_KEY)
	public void setFirstName(String firstName) {
		setProfileAttribute(PROFILE_FIRSTNAME_KEY, firstName);
		this.firstName = firstName;
	}

	@JsonbProperty(PROFILE_LASTNAME_KEY)
	public String getLastName() {
		return lastName;
	}

	@JsonbProperty(PROFILE_LASTNAME_KEY)
	public void setLastName(String lastName) {
		setProfileAttribute(PROFILE_LASTNAME_KEY, lastName);
		this.lastName = lastName;
	}

	@JsonbProperty("user_attributes")
	public Map<String, Object> getUserAttributes() {
		return userAttributes;
	}

	@JsonbProperty("user_attributes")
	public void setUserAttributes(Map<String, Object> userAttributes) {
		// Copies the map so removing the PROVIDER_PROFILE entry leaves the caller's map untouched;
		// a null argument simply clears the field.
		this.userAttributes = userAttributes != null ? new HashMap<>(userAttributes) : null;
		if (this.userAttributes != null) {
			this.userAttributes.remove(PROVIDER_PROFILE);
		}
	}

	@JsonbProperty("profile_attributes")
	public HashMap<String, Object> getProfileAttributes() {
		// Always a HashMap, because setProfileAttributes copies the map it is given into one.
		return (HashMap<String, Object>) profileAttributes;
	}

	/**
	 * After a null here, setProfileAttribute, and so every field setter, stops mirroring values
	 * and getProfileAttributes returns null, until a non-null map is set again.
	 */
	@JsonbProperty("profile_attributes")
	public void setProfileAttributes(Map<String, Object> profileAttributes) {
		this.profileAttributes = profileAttributes != null ? new HashMap<>(profileAttributes) : null;
	}

	public void setProfileAttribute(String key, Object value) {
		// The write is ignored when the map is null, when CommonUtils.isNullOrBlank reports the
		// key, or when the value is null; any existing entry for that key is then left as it was.
		if (this.profileAttributes == null || CommonUtils.isNullOrBlank(key) || value == null) {
			return;
		}
		profileAttributes.put(key, value);
	}

	/**
	 * Called only from the six-argument constructor, after all fields are assigned, so every
	 * non-null one lands in the map.
	 */
	private void fillProfileAttributes() {
		setProfileAttribute(PROFILE_USERID_KEY, userId);
		setProfileAttribute(PROFILE_EMAIL_KEY, email);
		setProfileAttribute(PROFILE_FIRSTNAME_KEY, firstName);
		setProfileAttribute(PROFILE_LASTNAME_KEY, lastName);
		setProfileAttribute(PROFILE_IMAGE_URL_KEY, imageUrl);
		setProfileAttribute(PROFILE_URL_KEY, profileUrl);
	}

}
