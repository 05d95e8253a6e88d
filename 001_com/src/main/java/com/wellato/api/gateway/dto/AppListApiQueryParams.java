package com.wellato.api.gateway.dto;

import com.wellato.api.gateway.GatewayConstants;

/**
 * Query parameters of the apps list; toString gives the parameter name.
 */
public enum AppListApiQueryParams {
    SERVICE_NAME(GatewayConstants.SERVICE_NAME_PARAM),
    SERVICE_TYPE(GatewayConstants.SERVICE_TYPE_PARAM);

    private final String param;

    AppListApiQueryParams(String param) {
        this.param = param;
    }

    /**
     * Returns the GatewayConstants parameter name; name() still returns the constant name, e.g.
     * SERVICE_NAME.
     */
    @Override
    public String toString() {
        return param;
    }
}
