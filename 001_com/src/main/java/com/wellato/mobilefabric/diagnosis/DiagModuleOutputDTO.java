/*
 * Output of one module, keyed by feature name. merge folds another module's output into this one
 * feature by feature. A feature present in both goes to DiagFeatureOutputDTO.merge. A feature only
 * in the source is adopted as the same object.
 */
package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This POJO is used to map the module output JSON.
 * <p>
 * It holds the output of each Diagnostic Feature of a module, keyed by feature name.
 * </p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public final class DiagModuleOutputDTO extends DiagAttributes {

	
	private Map<String, DiagFeatureOutputDTO> featureMap;
	
	public DiagModuleOutputDTO(){
		super();
		this.featureMap = new HashMap<String, DiagFeatureOutputDTO>();
	}

	public Map<String, DiagFeatureOutputDTO> getFeatureMap() {
		return featureMap;
	}

	public void setFeatureMap(Map<String, DiagFeatureOutputDTO> featureMap) {
		// A null argument keeps the current map, so featureMap never becomes null through this
		// setter.
		this.featureMap = featureMap == null ? this.featureMap : featureMap;
	}
	
	public void merge(DiagModuleOutputDTO anotherOutput) {
	    if(anotherOutput == this || anotherOutput == null)
	        return;
	    // keySet is a live view, so it also sees features put into the map during the loop.
	    Set<String> existingFeatures = this.featureMap.keySet();
        Set<String> featuresToMerge = anotherOutput.getFeatureMap().keySet();
        for(String f:featuresToMerge) {
            if(existingFeatures.contains(f)) {
                DiagFeatureOutputDTO destinationFeature = this.featureMap.get(f);
                DiagFeatureOutputDTO sourceFeature = anotherOutput.getFeatureMap().get(f);
                // The destination is changed in place. The source feature keeps its own
                // parameters.
                destinationFeature.merge(sourceFeature);
            } else {
                // The source's object is stored without copying. Later merges into this module
                // therefore also change the entry seen through anotherOutput.
                this.featureMap.put(f, anotherOutput.getFeatureMap().get(f));
            }
        }
	}
	
}
