/*
 * Builds the gateway configuration from a string map of parameters. Every constructor ends in the
 * six-argument one, which reads and checks the auth URLs, account id, offline flag, PEM
 * certificates, tenant and resource namespace. It then passes timeout, retry and
 * concurrent-session settings to GatewayHttpParameters and sizes the shared GatewayCacheManager.
 * Order matters: the fallback namespace is built from the tenant, so the tenant is set first.
 * Missing required values raise GatewayException through ExceptionUtils. Afterwards the getters
 * only expose stored values; the trust auth URL is the one field with a public setter.
 */
package com.wellato.api.gateway.core;

import com.wellato.api.auth.common.ResultCode;
import com.wellato.api.common.CustomLogger;
import com.wellato.api.gateway.GatewayConfig;
import com.wellato.api.gateway.GatewayConstants;
import com.wellato.api.gateway.GatewayException;
import com.wellato.api.gateway.util.ExceptionUtils;
import com.wellato.api.gateway.util.GatewayCacheManager;
import com.wellato.api.gateway.util.GatewayHttpParameters;
import com.wellato.api.gateway.util.ServiceType;
import com.wellato.api.gateway.util.URIUtils;
import com.wellato.api.util.AuthUtils;
import com.wellato.api.util.CommonUtils;
import com.wellato.mobilefabric.cache.director.CacheDirector;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.fendenor.Tracer;
import com.fendenor.tracer.TemnSpan;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.bouncycastle.util.io.pem.PemReader;

/**
 * This class is responsible for initialising variables from {@link Map}
 * parameter.
 *
 */
public class GatewayConfigImpl implements GatewayConfig {

	private static final Logger					LOGGER					= Logger.getLogger(GatewayConfigImpl.class);

	private static final String					SVC_TYPE_SEPARATOR		= ".";

	/**
	 * Kept as passed; getParams returns this same map.
	 */
	private Map<String, String>					params;

	private URI									accountsAuthUrl;
	private URI									tenantTrustAuthUrl;
	private String								serviceIdentifier;
	private String								tenant;
	private String								accountId;
	private String								accountGuid;
	private String								envGuid;
	private String								hostName;
	/**
	 * Boolean.parseBoolean yields false for a missing key or any text other than "true" (case
	 * ignored).
	 */
	private boolean								isOffline				= false;
	/**
	 * Defaults to an empty string when SERVICE_TO_IDENTITY_SECRET is absent.
	 */
	private String								serviceToIdentitySecret;
	/**
	 * Filled with the keys "accounts_cert" and "trust_cert"; a value is null when its PEM text was
	 * missing or could not be parsed.
	 */
	private Map<String, X509Certificate>		certificateStore		= new HashMap<>();

	/**
	 * Instantiates a new gateway config with the default
	 * {@link GatewayHttpParameters} instance.
	 *
	 * @param serviceType
	 *            the service type
	 * @param tenant
	 *            the tenant name
	 * @param defaultResourceNs
	 *            the default resource namespace
	 * @param params
	 *            the params Map
	 * @throws GatewayException
	 *             the gateway exception
	 */
	public GatewayConfigImpl(ServiceType serviceType, String tenant, String defaultResourceNs, Map<String, String> params)
			throws GatewayException {
		// Uses the GatewayHttpParameters instance and, through the package constructor, a null
		// cache director.
		this(serviceType, tenant, defaultResourceNs, params, GatewayHttpParameters.getInstance());
	}

	public GatewayConfigImpl(ServiceType serviceType, String tenant, String defaultResourceNs, Map<String, String> params,
			CacheDirector cacheDirector) throws GatewayException {

		this(serviceType, tenant, defaultResourceNs, params, GatewayHttpParameters.getInstance(), cacheDirector);
	}

	/**
	 * Lets a caller supply its own GatewayHttpParameters; the cache director passed on is null.
	 */
	GatewayConfigImpl(ServiceType serviceType, String tenant, String defaultResourceNs, Map<String, String> params,
			GatewayHttpParameters httpParams) throws GatewayException {

		this(serviceType, tenant, defaultResourceNs, params, httpParams, null);

	}

	GatewayConfigImpl(ServiceType serviceType, String tenant, String defaultResourceNs, Map<String, String> params,
			GatewayHttpParameters httpParams, CacheDirector cacheDirector) throws GatewayException {
		Optional<TemnSpan> temnSpan  = Tracer.createSpan(GatewayConfigImpl.class,"GatewayConfigImpl");
		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(null, "Enter::GatewayConfig.initialize"));
		// A null map is rejected before any step reads from it.
		if (params == null) {
			ExceptionUtils.throwGatewayException(ResultCode.FAILURE_GATEWAY_INVALID_MAP);
		}

		logArguments(serviceType, tenant, defaultResourceNs, params);

		this.params = params;
		this.envGuid = params.containsKey("ENV_GUID_KEY") ? params.get("ENV_GUID_KEY") : null;
		this.hostName = params.containsKey("host_name") ? params.get("host_name") : null;
		this.serviceToIdentitySecret = params.containsKey("SERVICE_TO_IDENTITY_SECRET")
				? params.get("SERVICE_TO_IDENTITY_SECRET") : "";
		// Each validator can throw GatewayException, so a bad value stops construction before the
		// later steps run.
		validateAndSetAccountsAuthUrl();

		validateAndSetTrustAuthUrl();

		validateAndSetAccountId();

		validateAndSetOfflineMode();

		validateAndSetCertificates();

		// Must be assigned before validateAndSetDefaultResourceNs, which concatenates the tenant
		// when no namespace is given.
		this.tenant = tenant;
		validateParam("tenant", this.tenant, ResultCode.FAILURE_GATEWAY_INVALID_TENANT);
		validateAndSetDefaultResourceNs(serviceType, defaultResourceNs);

		// READ_TIMEOUT and RETRY_COUNT are parsed with the GatewayConstants defaults passed as the
		// fallback.
		int timeout = CommonUtils.asInt(params.get("READ_TIMEOUT"), GatewayConstants.DEFAULT_TIMEOUT);
		logSetCall("timeout", timeout);

		int retryCount = CommonUtils.asInt(params.get("RETRY_COUNT"),
				GatewayConstants.DEFAULT_TIMEOUT_RETRIES);
		logSetCall("timeoutRetries", retryCount);

		// An absent DISABLE_CONCURRENT_SESSIONS parses as false, leaving concurrent sessions
		// enabled.
		boolean isConcurrentSessionsDisabled = Boolean
				.parseBoolean(params.get("DISABLE_CONCURRENT_SESSIONS"));
		logSetCall("isConcurrentSessionsDisabled", isConcurrentSessionsDisabled);

		httpParams.init(timeout, retryCount, isConcurrentSessionsDisabled);
		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(null, "Exit::GatewayConfig.initialize"));
		// The cache is set up only after all validation has passed, so a rejected config never
		// reaches GatewayCacheManager.initialize.
		initCache(cacheDirector, params);
		Tracer.stopSpan(temnSpan);
	}

	/*
	 * This method provides the accounts url
	 */
	@Override
	public URI getAccountsAuthUrl() {
		return accountsAuthUrl;
	}

	/*
	 * This method provides the service identifier
	 */
	@Override
	public String getServiceIdentifier() {
		return this.serviceIdentifier;
	}

	/*
	 * This method provides the map with config params
	 */
	@Override
	public Map<String, String> getParams() {
		return params;
	}

	/*
	 * This method provides the default resource namespace
	 */
	@Override
	public String getDefaultResourceNamespace() {
		// Returns the same field as getServiceIdentifier; both give null when the namespace failed
		// the pattern check.
		return this.serviceIdentifier;
	}

	/*
	 * This method provides the trusted authorization url
	 */
	@Override
	public URI getTrustAuthUrl() {
		return tenantTrustAuthUrl;
	}

	@Override
	public Map<String, X509Certificate> getCertificateStore() {
		return certificateStore;
	}

	/*
	 * This method sets the trust authorization url int tenantTrustAuthUrl.
	 */
	public void setTrustAuthUrl(URI trustAuthUrl) throws GatewayException {
		// No validation here; the constructor path checks the URL with URIUtils before calling
		// this.
		logSetCall("tenantTrustAuthUrl", trustAuthUrl);
		tenantTrustAuthUrl = trustAuthUrl;
	}

	@Override
	public String getEnvironmentGuid() {
		return this.envGuid;
	}

	@Override
	public String getHostName() {
		return this.hostName;
	}

	@Override
	public String getTenant() {
		return tenant;
	}

	@Override
	public String getAccountId() {
		return accountId;
	}

	/**
	 * This method returns tenant account GUID.
	 *
	 * @return TenantAccountGUID
	 */
	public String getAccountGuid() {
		return accountGuid;
	}

	/*
	 * This method validates the given URL.
	 */
	private void validateAndSetAccountsAuthUrl() throws GatewayException {
		// A value ending in '/' loses that slash before it is validated and stored.
		String accAuthUrl = CommonUtils.removeFSlashFromEnd(params.get("ACCOUNTS_AUTH_URL"));
		logSetCall("accountsAuthUrl", accAuthUrl);
		accountsAuthUrl = URIUtils.validateAndGetUrl(accAuthUrl);

	}

	/*
	 * This method validates trust auth URL.
	 */
	private void validateAndSetTrustAuthUrl() throws GatewayException {
		String trustAuthUrl = params.get("TRUST_AUTH_URL");
		// TRUST_AUTH_URL is optional; when null or empty, tenantTrustAuthUrl stays null.
		if (!CommonUtils.isNullOrEmpty(trustAuthUrl)) {
			setTrustAuthUrl(URIUtils.validateAndGetUrl(trustAuthUrl));
		}
	}

	/*
	 * This method validates the account ID.
	 */
	private void validateAndSetAccountId() throws GatewayException {
		accountId = params.get("ACCOUNT_ID_KEY");
		// Required: a null or blank ACCOUNT_ID_KEY fails with FAILURE_GATEWAY_INVALID_ACCOUNT_ID.
		validateParam("accountId", accountId, ResultCode.FAILURE_GATEWAY_INVALID_ACCOUNT_ID);
	}

	/*
	 * This method validates the OfflineMode configuration.
	 */
	private void validateAndSetOfflineMode() {
		isOffline = Boolean.parseBoolean(params.get("offline"));

	}

	/*
	 * This method validates default resource namespace and sets the value to the
	 * variable. If serviceIdentifier is empty, assigns tenant + . + svcType.
	 */
	private void validateAndSetDefaultResourceNs(ServiceType svcType, String defaultResourceNs) {
		// Example: empty namespace, tenant "acme" and a service type whose toString is "auth" give
		// "acme.auth"; a non-empty namespace is used as is.
		String tmpServiceIdentifier = CommonUtils.isNullOrEmpty(defaultResourceNs)
				? tenant.concat(SVC_TYPE_SEPARATOR).concat(svcType.toString()) : defaultResourceNs;

		// Accepts segments of letters, digits or '*' joined by single '_', '.', '-' or '/'.
		// "acme.auth" passes; "acme..auth" or "acme." fail, and then serviceIdentifier stays null
		// with no error raised.
		if (AuthUtils.matchPattern("^[0-9a-zA-Z\\*]+([_\\.\\-/][0-9a-zA-Z\\*]+?)*?$", tmpServiceIdentifier)) {
			this.serviceIdentifier = tmpServiceIdentifier;
		}

	}

	private void validateAndSetCertificates() {

		// Both keys are always put, even when their certificate is null.
		certificateStore.put("accounts_cert",
				getCertificate(params.get("accounts_cert")));
		certificateStore.put("trust_cert",
				getCertificate(params.get("trust_cert")));
	}

	/*
	 * Parses a PEM encoded X.509 certificate; returns null if it is missing or
	 * cannot be parsed.
	 */
	private X509Certificate getCertificate(String encodedCert) {
		// Null or blank input returns null without logging.
		if (!CommonUtils.isNullOrBlank(encodedCert)) {
			PemReader pemReader = null;
			ByteArrayInputStream is = null;
			try {
				StringReader reader = new StringReader(encodedCert);
				pemReader = new PemReader(reader);
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				is = new ByteArrayInputStream(pemReader.readPemObject().generate().getContent());
				return (X509Certificate) cf.generateCertificate(is);
			} catch (Exception ex) {
				LOGGER.E().errorLog(Logger.T, "Error while constrcuting Certificate", ex);
			} finally {
				// Closing happens in finally for both success and failure; streams never opened
				// are still null and are skipped.
				closeStreams(pemReader, is);
			}
		}
		return null;
	}

	private void closeStreams(PemReader pemReader, ByteArrayInputStream is) {
		// Each stream is closed in its own try, so a failure closing one does not skip the other.
		if (is != null) {
			try {
				is.close();
			} catch (IOException ex) {
				LOGGER.E().errorLog(Logger.T, "{}", ex);
			}
		}
		if (pemReader != null) {
			try {
				pemReader.close();
			} catch (IOException ex) {
				LOGGER.E().errorLog(Logger.T, "{}", ex);
			}
		}
	}

	/**
	 * This method initializes cache.
	 */
	private static void initCache(CacheDirector cacheDirector, Map<String, String> params) {
		// CACHE_CAPACITY is parsed with GatewayConstants.DEFAULT_CAPACITY as the fallback;
		// cacheDirector is null when the object was built through a constructor without one.
		String cacheCapacity = params.get("CACHE_CAPACITY");
		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(null, "GatewayConfig.cacheCapacity:: " + cacheCapacity));

		int capacity = CommonUtils.asInt(cacheCapacity, GatewayConstants.DEFAULT_CAPACITY);

		GatewayCacheManager.initialize(cacheDirector, capacity);
	}

	private static void logArguments(ServiceType svcType, String tenant, String defaultResourceNs,
			Map<String, String> params) {
		// The guard keeps these map lookups and string joins from running unless debug logging is
		// on.
		if (LOGGER.D().isDebugEnabled()) {
			LOGGER.D().debugLog(Logger.T, "ServiceType : " + svcType);
			LOGGER.D().debugLog(Logger.T, "tenant : " + tenant);
			LOGGER.D().debugLog(Logger.T, "defaultResourceNs : " + defaultResourceNs);
			LOGGER.D().debugLog(Logger.T, "cacheCapacity : {}",
					params.get("CACHE_CAPACITY"));
			LOGGER.D().debugLog(Logger.T, "accountsAuthUrl : {}",
					params.get("ACCOUNTS_AUTH_URL"));
			LOGGER.D().debugLog(Logger.T, "trustAuthUrl : {}",
					params.get("TRUST_AUTH_URL"));
			LOGGER.D().debugLog(Logger.T, "accountId : {}",
					params.get("ACCOUNT_ID_KEY"));
			LOGGER.D().debugLog(Logger.T, "OfflineMode : {}",
					params.get("offline"));
			LOGGER.D().debugLog(Logger.T, "AccountsCertificate : {}",
					params.get("accounts_cert"));
			LOGGER.D().debugLog(Logger.T, "TrustCertificate : {}",
					params.get("trust_cert"));
		}

	}

	/**
	 * Logs the value before checking it, so a rejected value still shows in the debug log; null or
	 * blank fails with the given result code.
	 */
	private static void validateParam(String paramName, String paramValue, ResultCode resultCode)
			throws GatewayException {

		logSetCall(paramName, paramValue);
		if (CommonUtils.isNullOrBlank(paramValue)) {
			ExceptionUtils.throwGatewayException(resultCode);
		}

	}

	/**
	 * Logged with a null tenant context, since these calls happen during construction.
	 */
	private static void logSetCall(String paramName, Object paramValue) {
		LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(null, "set "+paramName+":: "+paramValue));
	}

	/**
	 * Checks if offline mode is true or not
	 *
	 * @return true if it is an Offline mode, else false
	 */
	@Override
	public boolean isOfflineMode() {

		return isOffline;
	}

	@Override
	public String getServiceToIdentitySecret() {
		return serviceToIdentitySecret;
	}

}
