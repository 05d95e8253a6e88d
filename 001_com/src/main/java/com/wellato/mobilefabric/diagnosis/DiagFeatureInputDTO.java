package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.BooleanUtils;

/**
 * This POJO is used to map the DiagFeature input JSON.
 * <p>
 * It will have all input parameter config details of a Diagnostic Feature.
 * </p>
 * It contains the following properties - 
 * processNoInputCase - String holding either "true" or "false"
 * parameters - Map of input parameter names to their values
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public final class DiagFeatureInputDTO extends DiagAttributes{
    
    private String processNoInputCase;
    private Map<String,String> parameters;
    private DiagInputDTO diagInput;
    private DiagStateHolder featureState;
    private DiagStateHolder moduleState;

    /**
     * Starts with processNoInputCase "true" and an empty parameter map.
     */
    public DiagFeatureInputDTO (){
        super();
        this.setProcessNoInputCase("true");
        this.parameters = new HashMap<String, String>();
    }
    
    public DiagInputDTO getDiagInput() {
        return diagInput;
    }
    public void setDiagInput(DiagInputDTO diagInput) {
        this.diagInput = diagInput;
    }
    public DiagStateHolder getFeatureState() {
        return featureState;
    }
    public void setFeatureState(DiagStateHolder featureState) {
        this.featureState = featureState;
    }
    public DiagStateHolder getModuleState() {
        return moduleState;
    }
    public void setModuleState(DiagStateHolder moduleState) {
        this.moduleState = moduleState;
    }
    
    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String> parameters) {
        // Null becomes an empty map, so getParameters never returns null.
        this.parameters = parameters == null ? new HashMap<String, String>() : parameters;
    }

    public String getProcessNoInputCase() {
        return processNoInputCase;
    }

    /**
     * The stored value is only ever "true" or "false". Values BooleanUtils takes as true, such as
     * "yes", "on" or "y", become "true"; anything else, null included, becomes "false".
     */
    public void setProcessNoInputCase(String processNoInputCase) {
        if(BooleanUtils.toBoolean(processNoInputCase))
            this.processNoInputCase = "true";
        else
            this.processNoInputCase="false";
    }

    
}
