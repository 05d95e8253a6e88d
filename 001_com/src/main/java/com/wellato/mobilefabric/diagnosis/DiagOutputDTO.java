/*
 * Top of the output tree, keyed by module name. merge walks down three levels, from this class to
 * DiagModuleOutputDTO.merge to DiagFeatureOutputDTO.merge. Each level skips a null or self
 * argument. Modules and features found only in the source are adopted as the same objects. At
 * feature level, parameters are appended and the category can only get worse.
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
 * This POJO is used to map the diagnostic output JSON.
 * <p>
 * It holds the output of each Diagnostic Engine Module, keyed by module name.
 * </p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public final class DiagOutputDTO extends DiagAttributes {

    
    private Map<String,DiagModuleOutputDTO> moduleOutputMap;
    
    public DiagOutputDTO(){
        super();
        this.moduleOutputMap=new HashMap<String,DiagModuleOutputDTO>();
    }

    public Map<String,DiagModuleOutputDTO> getModuleOutputMap() {
        return moduleOutputMap;
    }

    public void setModuleOutputMap(Map<String,DiagModuleOutputDTO> moduleNameOutputMap) {
        // A null argument is ignored, keeping the existing map.
        this.moduleOutputMap = moduleNameOutputMap==null? this.moduleOutputMap:moduleNameOutputMap;
    }
    
    public void merge(DiagOutputDTO anotherOutput) {
        // Merging into itself would merge every module into itself, so it returns early, as it
        // does for null.
        if(anotherOutput == this || anotherOutput == null)
            return;
        Set<String> existingModules = this.moduleOutputMap.keySet();
        Set<String> modulesToMerge = anotherOutput.getModuleOutputMap().keySet();
        for(String m:modulesToMerge) {
            // Example: this output has module A, the other has A and B. A is merged level by level
            // and B is added as the other output's own object.
            if(existingModules.contains(m)) {
                DiagModuleOutputDTO destinationModule = this.moduleOutputMap.get(m);
                DiagModuleOutputDTO sourceModule = anotherOutput.getModuleOutputMap().get(m);
                destinationModule.merge(sourceModule);
            } else {
                this.moduleOutputMap.put(m, anotherOutput.getModuleOutputMap().get(m));
            }
        }
    }

    
    
}
