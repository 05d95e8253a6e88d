package com.wellato.api.gateway.validators;

import com.wellato.api.auth.common.ResultCode;
import com.wellato.api.common.LoginTypes;
import com.wellato.api.gateway.GatewayConstants;

/**
 * The validators each login type runs, in order: the parameters map first, then the credentials
 * that login type sends (app key and secret for APP, those and the user's for APP_PROV, the user's
 * for ACCOUNTS).
 */
public final class GatewayLoginServiceValidatorFactory {

    /**
     * These instances are shared by every login, so validators must keep no per-request state.
     */
    private static final IGatewayLoginServiceValidator PARAMS = new GatewayLoginParamsValidator();

    private static final IGatewayLoginServiceValidator APP_KEY = new LoginParamValidator(GatewayConstants.APP_KEY,
            "app key is null or empty", ResultCode.FAILURE_INVALID_APP_CREDENTIALS);

    private static final IGatewayLoginServiceValidator APP_SECRET = new LoginParamValidator(
            GatewayConstants.APP_SECRET, "app secret is null or empty", ResultCode.FAILURE_INVALID_APP_CREDENTIALS);

    private static final IGatewayLoginServiceValidator USERID = new LoginParamValidator(GatewayConstants.USERID,
            "userid is null or empty", ResultCode.FAILURE_INVALID_USER_CREDENTIALS);

    private static final IGatewayLoginServiceValidator PASSWORD = new LoginParamValidator(GatewayConstants.PASSWORD,
            "password is null or empty", ResultCode.FAILURE_INVALID_USER_CREDENTIALS);

    private GatewayLoginServiceValidatorFactory() {
    }

    /**
     * A null login type throws NullPointerException at the switch; APP_PROV and any type not
     * listed get the full list.
     */
    public static IGatewayLoginServiceValidator[] getValidators(LoginTypes loginType) {
        switch (loginType) {
        case APP:
            // PARAMS leads each array so the map itself is checked before any key is read from it.
            return new IGatewayLoginServiceValidator[] { PARAMS, APP_KEY, APP_SECRET };
        case ACCOUNTS:
            return new IGatewayLoginServiceValidator[] { PARAMS, USERID, PASSWORD };
        default:
            // A new array on every call, so a caller that changes it does not affect other logins.
            return new IGatewayLoginServiceValidator[] { PARAMS, APP_KEY, APP_SECRET, USERID, PASSWORD };
        }
    }

    /**
     * Refuses a login whose parameter of the given key is null or blank.
     */
    private static final class LoginParamValidator extends AbstractGatewayLoginParamsValidator {

        LoginParamValidator(String key, String errorMsg, ResultCode resultCode) {
            super(key, errorMsg, resultCode);
        }
    }
}
