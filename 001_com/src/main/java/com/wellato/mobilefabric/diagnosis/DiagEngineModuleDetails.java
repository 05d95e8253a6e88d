/*
 * Holds the details of one diagnostic module. These are a name, a list of feature details, and two
 * maps that key the same feature names to a maximum depth and a maximum complexity. The
 * constructor fills in the name "MODULE" and empty collections, so the add methods work on a fresh
 * instance. addFeatureMaxDepthMaxComplexity writes both maps in one call, so both maps hold the
 * same feature keys unless a setter replaces one of them. Jackson skips unknown JSON properties
 * and leaves null fields out of its output. JAXB binds the fields directly.
 */
package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This POJO is used to map the DiagEngineModule JSON.
 * <p>
 * It will have details of a Diagnostic Engine Module.
 * </p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public final class DiagEngineModuleDetails {

	private String moduleName;
	private Map<String, Integer> featureMaxDepth;
	private Map<String, Integer> featureMaxComplexity;
	private List<DiagEngineFeatureDetails> featuresDetails;

	public DiagEngineModuleDetails() {
		super();
		setModuleName("MODULE");
		this.featuresDetails = new ArrayList<DiagEngineFeatureDetails>();
		this.featureMaxDepth = new HashMap<String, Integer>();
		this.featureMaxComplexity = new HashMap<String, Integer>();
	}

	public List<DiagEngineFeatureDetails> getFeaturesDetails() {
		return featuresDetails;
	}

	public void setFeaturesDetails(List<DiagEngineFeatureDetails> featuresDetails) {
		// A null list becomes an empty list, so addFeatureDetails still has a list to append to.
		this.featuresDetails = featuresDetails == null ? new ArrayList<DiagEngineFeatureDetails>() : featuresDetails;
	}

	public void addFeatureDetails(DiagEngineFeatureDetails featureDetails) {
		this.featuresDetails.add(featureDetails);
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	/**
	 * Both values are boxed into Integer. Calling again with the same feature overwrites both
	 * earlier values, for example ("login", 3, 7) and then ("login", 5, 2) leaves 5 and 2.
	 */
	public void addFeatureMaxDepthMaxComplexity(String feature, int maxDepth, int maxComplexity) {
		featureMaxDepth.put(feature, maxDepth);
		featureMaxComplexity.put(feature, maxComplexity);
	}
	
	public Map<String, Integer> getFeatureMaxDepth() {
		return featureMaxDepth;
	}
	
	/**
	 * The map is stored as given, with no null substitution, unlike setFeaturesDetails. The
	 * getters return this same map object, so the caller and this instance share it.
	 */
	public void setFeatureMaxDepth(Map<String, Integer> featureMaxDepth) {
		this.featureMaxDepth = featureMaxDepth;
	}
	
	public Map<String, Integer> getFeatureMaxComplexity() {
		return featureMaxComplexity;
	} 
	
	public void setFeatureMaxComplexity(Map<String, Integer> featureMaxComplexity) {
		this.featureMaxComplexity = featureMaxComplexity;
	}

}
