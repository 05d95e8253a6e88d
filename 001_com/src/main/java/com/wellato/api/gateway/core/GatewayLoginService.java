/*
 * Builds and sends a form-encoded login POST to the configured auth service, reads the claims
 * token out of the JSON reply, and can later post a logout carrying that token. Callers set
 * config, loginParams and requestId through the setters first, because login and logout both build
 * a tenant context from config and requestId, and login reads its credentials from loginParams.
 * login first runs the validators for the login type. It then builds the request, calls the
 * service through svcHelper and extracts the token. A non-gateway failure or a blank token is
 * passed to ExceptionUtils.throwGatewayException with FAILURE_GATEWAY_ERR_LOGIN.
 */
package com.wellato.api.gateway.core;

import com.wellato.api.auth.common.ResultCode;
import com.wellato.api.common.CustomLogger;
import com.wellato.api.common.LoginTypes;
import com.wellato.api.common.TenantContext;
import com.wellato.api.gateway.GatewayConfig;
import com.wellato.api.gateway.GatewayException;
import com.wellato.api.gateway.util.ExceptionUtils;
import com.wellato.api.gateway.util.GatewayUtils;
import com.wellato.api.gateway.util.ServiceCallHelper;
import com.wellato.api.gateway.util.URIUtils;
import com.wellato.api.gateway.validators.GatewayLoginServiceValidatorFactory;
import com.wellato.api.gateway.validators.IGatewayLoginServiceValidator;
import com.wellato.api.util.CommonUtils;
import com.wellato.mobilefabric.fendenor.Logger;

import flexjson.JSONDeserializer;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Executes login service and returns a claims token. Supports the login types
 * APP_PROV, APP and ACCOUNTS.
 * 
 */
public class GatewayLoginService {
	
	private final static Logger LOGGER = Logger.getLogger(GatewayLoginService.class);
	
	static final String NULL_CLAIMS_TOKEN_IN_LOGIN_RESPONSE = "null claims token in login response";
	/**
	 * The cause's message is appended to this prefix when login wraps an unexpected exception.
	 */
	static final String EXCEPTION_IN_LOGIN = "exception in login: ";

	/**
	 * Supplies the tenant and both auth URLs, so it must be set before login or logout
	 * dereferences it.
	 */
	private GatewayConfig config;
	
	/**
	 * Read under the keys userid, password, app_key, app_secret and provider, and also handed to
	 * every validator for the login type.
	 */
	private Map<String, String> loginParams;
	
	private ServiceCallHelper svcHelper = new ServiceCallHelper();
	
	private String requestId;

	/**
	 * Runs the type's validators in order. The first one that throws stops login before any
	 * request is built or sent.
	 */
	private void validate(LoginTypes loginType, TenantContext tenantContext) throws GatewayException {
		IGatewayLoginServiceValidator[] validators = GatewayLoginServiceValidatorFactory.getValidators(loginType);
		for (IGatewayLoginServiceValidator validator: validators) {
			validator.validate(getLoginParams(), tenantContext);
		}
	}

	/**
	 * App Provider login.
	 * @return the claimsToken
	 * @throws GatewayException 
	 */
	public String login() throws GatewayException {
		// The no-argument form always logs in as APP_PROV.
		LoginTypes loginType = LoginTypes.APP_PROV;
		return login(loginType);
	}
	
	public String login(LoginTypes loginType) throws GatewayException {
		String token = null;
		TenantContext tenantContext = GatewayUtils.createTenantContext(config.getTenant(), requestId);
		// Runs outside the try block, so a validation GatewayException reaches the caller without
		// the EXCEPTION_IN_LOGIN wrapping.
		validate(loginType, tenantContext);
		LOGGER.D().debugLog(Logger.T,CustomLogger.logMsg(tenantContext, "login"));

		try {
			HttpPost request = buildLoginRequestMethod(loginType);
			String loginResponse = svcHelper.getResponse(request, ResultCode.FAILURE_GATEWAY_ERR_LOGIN, tenantContext);
			LOGGER.D().debugLog(Logger.T,CustomLogger.logMsg(tenantContext, "Exit: login"));
			token = extractTokenFromResponse(loginResponse);
		}catch (GatewayException e) {
			// Rethrown as is so the service helper's own result code is not rewrapped as a generic
			// login exception.
			throw e;
		}
		catch(Exception e) {
			// Covers parse failures and the NullPointerException or ClassCastException that
			// extractTokenFromResponse can raise. The original exception is kept as the cause.
			ExceptionUtils.throwGatewayException(
				EXCEPTION_IN_LOGIN + e.getMessage(),
				ResultCode.FAILURE_GATEWAY_ERR_LOGIN, e, tenantContext);
		}
		// Also catches a present but empty value. For example, {"claims_token":{"value":""}}
		// parses without error but ends here.
		if (CommonUtils.isNullOrBlank(token)) {
			ExceptionUtils.throwGatewayException(
				NULL_CLAIMS_TOKEN_IN_LOGIN_RESPONSE,
				ResultCode.FAILURE_GATEWAY_ERR_LOGIN, null, tenantContext);
		}
		return token;
	}
	
	/**
	 * Expects a body shaped like {"claims_token":{"value":"..."}}. If claims_token is missing,
	 * the claims token is null and the call throws NullPointerException, which login turns into
	 * FAILURE_GATEWAY_ERR_LOGIN.
	 */
	private static String extractTokenFromResponse(String loginResponse) {
		JSONDeserializer<HashMap<String,Object>> deser = new JSONDeserializer<HashMap<String,Object>>();
		Map<String, Object> parsedResponse = deser.deserialize(loginResponse);
		Map<?, ?> claimsToken = (Map<?, ?>) parsedResponse.get("claims_token");
		return (String) claimsToken.get("value");
	}
	
	/**
	 * Sends a bodyless POST to trustAuthUrl plus /logout, with the given token passed to the
	 * helper for authorization. The response body is ignored and no validators run.
	 */
	public void logout(String claimsToken) throws GatewayException {
		TenantContext tenantContext = GatewayUtils.createTenantContext(config.getTenant(), requestId);
		LOGGER.D().debugLog(Logger.T,CustomLogger.logMsg(tenantContext, "logout"));

		URIBuilder builder = URIUtils.concat(config.getTrustAuthUrl(), "/logout");
		HttpPost request = new HttpPost(URIUtils.buildQuietly(builder));

		svcHelper.getResponseWithAuthorization(request, claimsToken, ResultCode.FAILURE_GATEWAY_ERR_LOGOUT, tenantContext);

		LOGGER.D().debugLog(Logger.T,CustomLogger.logMsg(tenantContext, "Exit: logout"));
	}
	
	public GatewayConfig getConfig() {
		return config;
	}

	public void setConfig(GatewayConfig config) {
		this.config = config;
	}

	public Map<String, String> getLoginParams() {
		return loginParams;
	}

	public void setLoginParams(Map<String, String> loginParams) {
		this.loginParams = loginParams;
	}
	
	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	
	/**
	 * Chooses URL, headers and body by type. APP_PROV goes to trust/login, plus ?provider= when a
	 * provider is given, with app key and secret headers and a userid/password body. APP uses the
	 * same headers with an empty body. ACCOUNTS goes to accounts/login with no app headers and a
	 * userid/password body.
	 */
	private HttpPost buildLoginRequestMethod(LoginTypes loginType) {
		final String userid = loginParams.get("userid");
		final String password = loginParams.get("password");
		final String appkey = loginParams.get("app_key");
		final String appsecret = loginParams.get("app_secret");
		final String provider = loginParams.get("provider");
		
		URI loginURI = config.getTrustAuthUrl();
		
		if (loginType == LoginTypes.ACCOUNTS) {
			loginURI = config.getAccountsAuthUrl();
		}
		URIBuilder builder = URIUtils.concat(loginURI, "/login");
		// The provider query parameter applies only to APP_PROV and only when non-blank.
		if ((loginType == LoginTypes.APP_PROV) && StringUtils.isNotBlank(provider)) {
			builder.addParameter("provider", provider);
		}
		HttpPost request = new HttpPost(URIUtils.buildQuietly(builder));
		request.addHeader("Content-Type", "application/x-www-form-urlencoded");
		List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
		
		if (loginType != LoginTypes.ACCOUNTS) {
			request.addHeader("X-Kony-App-Key", appkey);
			request.addHeader("X-Kony-App-Secret", appsecret);
		}
		if (loginType != LoginTypes.APP) {
			urlParameters.add(new BasicNameValuePair("userid", userid));
			urlParameters.add(new BasicNameValuePair("password", password));
		}
		// The entity is set even when the list is empty, as for APP, which sends an empty form
		// body. Pairs are encoded with HttpCore's default content charset, ISO-8859-1.
		request.setEntity(new UrlEncodedFormEntity(urlParameters, HTTP.DEF_CONTENT_CHARSET));
		return request;
	}
	
}
