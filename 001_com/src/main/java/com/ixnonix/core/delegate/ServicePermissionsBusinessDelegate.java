package com.ixnonix.core.delegate;

import com.ixnonix.core.api.BusinessDelegate;
import com.ixnonix.core.dto.ServicePermissionsDTO;

import java.util.List;

/**
 * Service Permissions Business Delegate Contract
 */
public interface ServicePermissionsBusinessDelegate extends BusinessDelegate {
    
    /**
     * Get the list of service permissions mappings currently loaded by the consuming product specific implementation for DBP AuthZ
     * 
     * @return
     */
    public List<ServicePermissionsDTO> getServicePermissionsMappings();

}
