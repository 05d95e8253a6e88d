/*
 * Holds a list of app entries and a separate count for JSON binding. The list is exposed under the
 * name "content". The count is not derived from the list: replacing the list leaves count
 * unchanged, so callers set both.
 */
package com.wellato.api.gateway.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.json.bind.annotation.JsonbProperty;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppListDTO {

	/**
	 * Starts as an empty list, so a fresh instance serializes "content" as [] rather than omitting
	 * it under NON_NULL.
	 */
	@JsonbProperty("content")
	private List<AppDTO> appDTOList = new ArrayList<AppDTO>();
	
	/**
	 * Defaults to 0 and has no rename annotation, so it binds under the field or accessor name
	 * "count".
	 */
	private Integer count = 0;
	
	
	
	/**
	 * @return the appDTOList
	 */
	@JsonbProperty("content")
	public List<AppDTO> getAppDTOList() {
		return appDTOList;
	}

	/**
	 * @param appDTOList
	 *            the appDTOList to set
	 */
	@JsonProperty("content")
	@JsonbProperty("content")
	public void setAppDTOList(List<AppDTO> appDTOList) {
		// Stores the given list as is; passing null makes NON_NULL drop "content" from Jackson
		// output.
		this.appDTOList = appDTOList;
	}

	/**
	 * @return count
	 */
	public Integer getCount() {
		return count;
	}
	  
	/**
	 * @param count the count to set
	 */
	public void setCount(Integer count) {
		this.count = count;
	}
}
