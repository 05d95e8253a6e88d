/*
 * Names an app provider and its service URL for JSON binding, under the wire names "name" and
 * "serviceurl". Both Jackson and JSON-B use the same names. Null fields are left out of Jackson
 * output.
 */
package com.wellato.api.gateway.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.json.bind.annotation.JsonbProperty;

/**
 * Unlike the app DTOs, there is no ignoreUnknown here, so Jackson's default handling of unexpected
 * properties applies.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class AppProviderDTO {

	@JsonProperty("name")
	@JsonbProperty("name")
	private String providerName;
	
	/**
	 * The wire name "serviceurl" differs from the field name, so both annotation sets must stay in
	 * step with the accessors' JsonbProperty.
	 */
	@JsonProperty("serviceurl")
	@JsonbProperty("serviceurl")
	private String providerUrl;

	/**
	 * @return the providerName
	 */
	@JsonbProperty("name")
	public String getProviderName() {
		return providerName;
	}

	/**
	 * @param providerName the providerName to set
	 */
	@JsonbProperty("name")
	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	/**
	 * @return the providerUrl
	 */
	@JsonbProperty("serviceurl")
	public String getProviderUrl() {
		return providerUrl;
	}

	/**
	 * @param providerUrl the providerUrl to set
	 */
	@JsonbProperty("serviceurl")
	public void setProviderUrl(String providerUrl) {
		this.providerUrl = providerUrl;
	}
}
