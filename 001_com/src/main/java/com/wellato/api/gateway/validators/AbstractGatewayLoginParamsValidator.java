/*
 * Rejects a gateway login request when one named parameter is missing or blank. Each subclass
 * fixes the parameter key, the error message and the result code through the constructor. validate
 * then looks that key up in the login map, logs the message with the tenant context, and hands the
 * message and result code to ExceptionUtils.throwGatewayException.
 */
package com.wellato.api.gateway.validators;

import com.wellato.api.auth.common.ResultCode;
import com.wellato.api.common.CustomLogger;
import com.wellato.api.common.TenantContext;
import com.wellato.api.gateway.GatewayException;
import com.wellato.api.gateway.util.ExceptionUtils;
import com.wellato.api.util.CommonUtils;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.Map;

public abstract class AbstractGatewayLoginParamsValidator implements IGatewayLoginServiceValidator {
    private static final Logger LOGGER = Logger.getLogger(AbstractGatewayLoginParamsValidator.class);

    /** The key. */
    private final String key;

    /** The error msg. */
    private final String errorMsg;

    /** The result code. */
    private final ResultCode resultCode;


    /**
     * Constructor of this class, it will set the values to the member variables
     * 
     * @param key
     * @param errorMsg
     * @param resultCode
     */
    protected AbstractGatewayLoginParamsValidator(String key, String errorMsg, ResultCode resultCode) {
        this.key = key;
        this.errorMsg = errorMsg;
        this.resultCode = resultCode;
    }


    @Override
    public void validate(Map<String, String> loginParams, TenantContext tenantContext) throws GatewayException {
        // loginParams must not be null here, because get is called on it directly. A null value
        // fails the check whether the key is absent or stored with null, and so does whatever
        // CommonUtils counts as blank.
        final String valueToValidate = loginParams.get(key);
        if (CommonUtils.isNullOrBlank(valueToValidate)) {
            LOGGER.E().errorLog(Logger.T, CustomLogger.logMsg(tenantContext, errorMsg));
            ExceptionUtils.throwGatewayException(errorMsg, resultCode, null, tenantContext);
        }
    }

}
