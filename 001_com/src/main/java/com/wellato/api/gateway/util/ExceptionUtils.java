package com.wellato.api.gateway.util;

import com.wellato.api.auth.common.ResultCode;
import com.wellato.api.common.TenantContext;
import com.wellato.api.gateway.Error;
import com.wellato.api.gateway.GatewayException;

/**
 * Raises gateway failures: every method always throws a {@link GatewayException} carrying an
 * {@link Error} made from its arguments (message defaulting to the result code's message).
 */
public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    public static void throwGatewayException(ResultCode resultCode) throws GatewayException {
        // No inner exception and no tenant context; the message is the result code's own message.
        throwGatewayException(resultCode.getMessage(), resultCode, null, null);
    }

    public static void throwGatewayException(ResultCode resultCode, Exception innerException,
            TenantContext tenantContext) throws GatewayException {
        throwGatewayException(resultCode.getMessage(), resultCode, innerException, tenantContext);
    }

    public static void throwGatewayException(String message, ResultCode resultCode, Exception innerException,
            TenantContext tenantContext) throws GatewayException {
        // A null mfCode is derived from the result code, and external status 0 means no other
        // service answered.
        throwGatewayException(message, resultCode, null, 0, innerException, tenantContext);
    }

    /**
     * @param mfCode the code the called service answered with, or null to derive it from the result code
     * @param externalHttpStatus the HTTP status the called service answered with, 0 when none
     */
    public static void throwGatewayException(String message, ResultCode resultCode, String mfCode,
            int externalHttpStatus, Exception innerException, TenantContext tenantContext) throws GatewayException {
        // This always throws, but the compiler cannot tell, so a caller that needs a return value
        // must still end with its own return or throw.
        throw new GatewayException(
                Error.create(message, resultCode, mfCode, externalHttpStatus, innerException, tenantContext));
    }
}
