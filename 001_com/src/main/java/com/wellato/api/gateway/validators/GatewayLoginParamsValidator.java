/*
 * Rejects a gateway login request whose parameter map is null. It logs the fixed message with the
 * tenant context and raises a gateway exception with the invalid-credentials result code.
 */
package com.wellato.api.gateway.validators;

import com.wellato.api.auth.common.ResultCode;
import com.wellato.api.common.CustomLogger;
import com.wellato.api.common.TenantContext;
import com.wellato.api.gateway.GatewayException;
import com.wellato.api.gateway.util.ExceptionUtils;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.Map;

public class GatewayLoginParamsValidator implements IGatewayLoginServiceValidator {
    private static final Logger LOGGER = Logger.getLogger(GatewayLoginParamsValidator.class);

    static final String LOGIN_PARAMS_IS_NULL_OR_EMPTY = "loginParams is null or empty";

    @Override
    public void validate(Map<String, String> loginParams, TenantContext tenantContext) throws GatewayException {

        // Only a null map is rejected, so an empty map passes this validator.
        if (null == loginParams) {
            String errorMsg = LOGIN_PARAMS_IS_NULL_OR_EMPTY;
            LOGGER.E().errorLog(Logger.T, CustomLogger.logMsg(tenantContext, errorMsg));
            ExceptionUtils.throwGatewayException(errorMsg,
                    ResultCode.FAILURE_INVALID_USER_CREDENTIALS, null, tenantContext);
        }
    }

}
