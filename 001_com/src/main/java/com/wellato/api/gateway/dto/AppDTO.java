package com.wellato.api.gateway.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import javax.json.bind.annotation.JsonbProperty;

/**
 * Jackson leaves null fields out of the output and ignores unknown input fields. Output order
 * follows the list below, not the field order.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({ "appid", "displayname", "appkey", "appsecret" })
public class AppDTO {

	// Each field carries matching Jackson and JSON-B names so both binders read and write the same
	// lowercase keys. A rename must change both annotations, here and on the accessors.
	@JsonProperty("appid")
	@JsonbProperty("appid")
	private String appId;

	@JsonProperty("displayname")
	@JsonbProperty("displayname")
	private String displayName;

	@JsonProperty("appkey")
	@JsonbProperty("appkey")
	private String appKey;

	@JsonProperty("appsecret")
	@JsonbProperty("appsecret")
	private String appSecret;

	/**
	 * @return the appId
	 */
	@JsonbProperty("appid")
	public String getAppId() {
		return appId;
	}

	/**
	 * @param appId
	 *            the appId to set
	 */
	@JsonbProperty("appid")
	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * @return the displayName
	 */
	@JsonbProperty("displayname")
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @param displayName
	 *            the displayName to set
	 */
	@JsonbProperty("displayname")
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @return the appKey
	 */
	@JsonbProperty("appkey")
	public String getAppKey() {
		return appKey;
	}

	/**
	 * @param appKey
	 *            the appKey to set
	 */
	@JsonbProperty("appkey")
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	/**
	 * @return the appSecret
	 */
	@JsonbProperty("appsecret")
	public String getAppSecret() {
		return appSecret;
	}

	/**
	 * @param appSecret
	 *            the appSecret to set
	 */
	@JsonbProperty("appsecret")
	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}
}
