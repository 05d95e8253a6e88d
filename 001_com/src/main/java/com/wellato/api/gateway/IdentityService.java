package com.wellato.api.gateway;

import com.wellato.api.gateway.dto.AppListApiQueryParams;
import com.wellato.api.gateway.dto.AppListDTO;
import com.wellato.api.gateway.dto.AppProviderDTO;
import com.wellato.api.gateway.dto.ProviderDTO;
import com.wellato.api.gateway.dto.ProviderType;

import java.util.List;
import java.util.Map;

/**
 * Apps and identity providers of the identity service, read with the gateway's claims token.
 */
public interface IdentityService {

    /**
     * Apps that use the service of the given name and type.
     */
    AppListDTO getAppsByServiceNameAndType(String serviceName, String serviceType) throws GatewayException;

    /**
     * Apps filtered by the given query parameters; blank values are left out.
     */
    AppListDTO getAppsList(Map<AppListApiQueryParams, String> params) throws GatewayException;

    /**
     * Identity providers of an app.
     */
    List<AppProviderDTO> getProvidersOfApp(String appId) throws GatewayException;

    /**
     * Identity providers of the given type.
     */
    List<ProviderDTO> filterProvidersByType(ProviderType type) throws GatewayException;
}
