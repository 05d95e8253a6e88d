package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This POJO is used to map the diagnostic input JSON.
 * <p>
 * It holds the input of each Diagnostic Engine Module, keyed by module name.
 * </p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public final class DiagInputDTO extends DiagAttributes {

    
    /**
     * The key is the module name; each value is that module's input.
     */
    private Map<String,DiagModuleInputDTO> moduleInputMap;
    
    public DiagInputDTO(){
        super();
        this.moduleInputMap=new HashMap<String,DiagModuleInputDTO>();
    }

    public Map<String,DiagModuleInputDTO> getModuleInputMap() {
        return moduleInputMap;
    }

    /**
     * Null is stored as given, so getModuleInputMap may return null after this.
     */
    public void setModuleInputMap(Map<String,DiagModuleInputDTO> moduleNameInputMap) {
        this.moduleInputMap = moduleNameInputMap;
    }

    
    
}
