package com.wellato.api.gateway.validators;

import com.wellato.api.common.TenantContext;
import com.wellato.api.gateway.GatewayException;

import java.util.Map;

/**
 * Checks the login parameters before a login request is sent.
 */
public interface IGatewayLoginServiceValidator {

    /**
     * Returns normally when the parameters pass; any failure is thrown as a GatewayException.
     */
    void validate(Map<String, String> loginParams, TenantContext tenantContext) throws GatewayException;
}
