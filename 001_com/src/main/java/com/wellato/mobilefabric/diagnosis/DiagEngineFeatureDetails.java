/*
 * Describes one registered function of a feature for serialization: its feature name, depth and
 * complexity, and whether it needs inputs as a string. Jackson leaves out null fields and JAXB
 * reads the fields directly.
 */
package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public final class DiagEngineFeatureDetails {
	
	private String featureName;
	private Integer depth;
	private Integer complexity;	
	/**
	 * The constructor always overwrites this "true" default; DiagEngine passes "true" or "false"
	 * from the supplier's needs-inputs flag.
	 */
	private String  isInputDriven = "true";
	
	/**
	 * Package-private, so these details are created only inside this package, as registration
	 * does.
	 */
	DiagEngineFeatureDetails(String featureName, Integer depth, Integer complexity, String isInputDriven) {
		setFeatureName(featureName);
		setDepth(depth);
		setComplexity(complexity);
		setIsInputDriven(isInputDriven);
	}

	public String getFeatureName() {
		return featureName;
	}

	public void setFeatureName(String featureName) {
		this.featureName = featureName;
	}

	public Integer getDepth() {
		return depth;
	}

	public void setDepth(Integer depth) {
		this.depth = depth;
	}

	public Integer getComplexity() {
		return complexity;
	}

	public void setComplexity(Integer complexity) {
		this.complexity = complexity;
	}

	public String getIsInputDriven() {
		return isInputDriven;
	}

	public void setIsInputDriven(String isInputDriven) {
		this.isInputDriven = isInputDriven;
	}
	
		
}
