package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This POJO is used to map the module input JSON.
 * <p>
 * It holds the input of each Diagnostic Feature of a module, keyed by feature name.
 * </p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public final class DiagModuleInputDTO extends DiagAttributes {

	
	/**
	 * The key is the feature name.
	 */
	private Map<String, DiagFeatureInputDTO> featureMap;
	private DiagInputDTO diagInput;
	
	public DiagModuleInputDTO(){
		super();
		this.featureMap = new HashMap<String, DiagFeatureInputDTO>();
	}

	public Map<String, DiagFeatureInputDTO> getFeatureMap() {
		return featureMap;
	}

	/**
	 * Null is stored as given, unlike in DiagModuleOutputDTO.
	 */
	public void setFeatureMap(Map<String, DiagFeatureInputDTO> featureMap) {
		this.featureMap = featureMap;
	}
	
	public DiagInputDTO getDiagInput() {
        return diagInput;
    }

    public void setDiagInput(DiagInputDTO diagInput) {
        this.diagInput = diagInput;
    }


}
