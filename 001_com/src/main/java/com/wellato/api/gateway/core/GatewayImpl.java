/*
 * Validates a caller's auth token once per request and answers authorization, license, attribute,
 * identity and message-integrity questions from it. The constructor validates the token, reads its
 * integrity flag, rebuilds the serialized form and, when required, loads integrity salts. Every
 * later call reads this shared state: inputToken, serializedInputToken and tenantContext.
 * hasPermission and getAccountsRoles turn a path into a ServiceResource, let the token validator
 * pick the token that carries claims, and check its authz claims. checkRequestIntegrity records
 * the salt that passed in integritySalt, which response integrity generation then uses, so the
 * request check should run before the response is signed.
 */
package com.wellato.api.gateway.core;

import com.wellato.api.auth.common.AuthzClaims;
import com.wellato.api.auth.common.BaseProfile;
import com.wellato.api.auth.common.Integrity;
import com.wellato.api.auth.common.ResultCode;
import com.wellato.api.auth.exceptions.IntegrityException;
import com.wellato.api.common.AccountsRole;
import com.wellato.api.common.CustomLogger;
import com.wellato.api.common.IToken;
import com.wellato.api.common.PermissionType;
import com.wellato.api.common.ServiceResource;
import com.wellato.api.common.TenantContext;
import com.wellato.api.gateway.Gateway;
import com.wellato.api.gateway.GatewayConfig;
import com.wellato.api.gateway.GatewayException;
import com.wellato.api.gateway.IdentityService;
import com.wellato.api.gateway.attributes.fetcher.GatewayAppAttributeFetcher;
import com.wellato.api.gateway.attributes.fetcher.GatewayAttributeHelper;
import com.wellato.api.gateway.attributes.fetcher.GatewaySecurityAttributeFetcher;
import com.wellato.api.gateway.attributes.fetcher.GatewayUserAttributeFetcher;
import com.wellato.api.gateway.attributes.fetcher.IGatewayAttributeFetcher;
import com.wellato.api.gateway.util.ExceptionUtils;
import com.wellato.api.gateway.util.GatewayCacheManager;
import com.wellato.api.gateway.util.GatewayTokenValidator;
import com.wellato.api.gateway.util.GatewayUtils;
import com.wellato.api.gateway.util.LicenseValidator;
import com.wellato.api.gateway.util.ServiceCallHelper;
import com.wellato.api.gateway.util.URIUtils;
import com.wellato.api.security.HttpIntegrityUtils;
import com.wellato.api.util.CommonUtils;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.fendenor.Tracer;
import com.fendenor.tracer.TemnSpan;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is bound to one auth header and request id, given at construction, and keeps the
 * validated token for all later calls.
 */
public class GatewayImpl implements Gateway {

    private static final Logger LOGGER = Logger.getLogger(GatewayImpl.class);

    private GatewayTokenValidator tokenValidator;
    private LicenseValidator licenseValidator;
    private GatewayConfig config;
    private TenantContext tenantContext;
    /**
     * Token returned by the validator; claims such as _app, _stype, _email and _integrity_hash are
     * read from it directly.
     */
    private IToken inputToken;
    /**
     * Serialized form produced by inputToken.build(). It is passed to the license validator, the
     * attribute helper and the token validator, and sent as a header on the integrity fetch.
     */
    private String serializedInputToken;
    /**
     * Salt type from the _stype claim; parseIntegrityResponse maps "custom" to "salt" and uses it
     * as the preferred JSON key.
     */
    private String saltType;
    /**
     * Salt used to sign responses. parseIntegrityResponse sets it to a default, and
     * checkRequestIntegrity overwrites it with the salt that validated the request.
     */
    private String integritySalt;
    /**
     * Ordered candidate salts tried one after another by checkRequestIntegrity; filled by
     * addSaltsToList.
     */
    private List<String> integritySalts = new ArrayList<>();
    /**
     * Value of the _integrity_hash claim; false when the claim is absent.
     */
    private boolean isIntegrityEnabled = false;

    /**
     * Performs the HTTP GET that fetches integrity details from the auth service.
     */
    private ServiceCallHelper svcHelper = new ServiceCallHelper();

    /**
     * Public entry point that creates fresh token and license validators.
     */
    public GatewayImpl(GatewayConfig config, String authHeaderValue, String requestId) throws GatewayException {
        this(new GatewayTokenValidator(), new LicenseValidator(), config, authHeaderValue, requestId);
    }

    /**
     * Package-private overload that takes a supplied token validator and creates a new license
     * validator.
     */
    GatewayImpl(GatewayTokenValidator tokenValidator, GatewayConfig config, String authHeaderValue, String requestId) throws GatewayException {
        this(tokenValidator, new LicenseValidator(), config, authHeaderValue, requestId);
    }

    /**
     * Both validators get the config and tenant context before the token is validated, so
     * validation runs with this request's tenant.
     */
    GatewayImpl(GatewayTokenValidator tokenValidator, LicenseValidator licenseValidator, GatewayConfig config, String authHeaderValue, String requestId)
            throws GatewayException {

        Optional<TemnSpan> temnSpan = Tracer.createSpan(GatewayImpl.class, "GatewayImpl");

        this.tokenValidator = tokenValidator;
        this.licenseValidator = licenseValidator;
        this.config = config;
        // Tenant context combines the configured tenant with the request id and is passed to every
        // log, cache and exception call below.
        this.tenantContext = GatewayUtils.createTenantContext(config.getTenant(), requestId);

        this.tokenValidator.setConfig(config);
        this.tokenValidator.setTenantContext(tenantContext);

        this.licenseValidator.setConfig(this.config);
        this.licenseValidator.setTenantContext(tenantContext);

        LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "API Gateway Initializing.."));

        /**
         * Validate the auth token, if found invalid, throws exception
         */

        this.inputToken = this.tokenValidator.validate(authHeaderValue, requestId);

        // A missing claim means integrity is off. A present claim is cast to Boolean, so a claim
        // of another type throws ClassCastException here.
        Object claimIntegrity = inputToken.getClaim("_integrity_hash");
        if (claimIntegrity == null) {
            isIntegrityEnabled = false;
        } else {
            isIntegrityEnabled = (Boolean) claimIntegrity;
        }

        try {
            // Rebuilding the token can raise SignatureException, which is reported as
            // FAILURE_INVALID_JWT_SIGNATURE through ExceptionUtils.
            this.serializedInputToken = this.inputToken.build();
        } catch (SignatureException e) {
            LOGGER.E().errorLog(Logger.T, "Invalid signature: {}", e.getMessage());
            ExceptionUtils.throwGatewayException("Invalid signature", ResultCode.FAILURE_INVALID_JWT_SIGNATURE,
                    e, tenantContext);
        }

        // Load the integrity details if either integrity check or encryption is required
        if (isIntegrityCheckOrEncryptionRequired()) {
            // This runs only when the _app claim is present, because
            // isIntegrityCheckOrEncryptionRequired returns false for a null app.
            // initializeIntegritySettings depends on that when it calls appId.toString().
            initializeIntegritySettings();
        }

        LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "API Gateway Initialization done."));
        Tracer.stopSpan(temnSpan);
    }

    @Override
    public boolean hasPermission(String resourcePath, String requestedPerm) throws GatewayException {

        // Span opened here is stopped just before the return.
        Optional<TemnSpan> temnSpan = Tracer.createSpan(GatewayImpl.class, "hasPermission");

        LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "hasPermission::"));

        // 1. Input Validation 2. Resource Object:: translate external service
        // and resource identifiers to internal object
        ServiceResource serviceResource = this.validateInput(resourcePath, requestedPerm);
        LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "resource path validated."));

        // 3. Rest caller header token: identify the right one header token
        // 4. Validate if the caller header token should have authz claims
        IToken currentClaimsToken = this.tokenValidator.getAppropriateToken(serviceResource, inputToken,
                serializedInputToken);

        // 5. Validate if the right caller has claims
        LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "calling validateClaims."));
        // The decision rests on the authz claims of the token the validator chose for this
        // resource, which need not be inputToken.
        boolean hasPerm = validateClaims(serviceResource, requestedPerm, currentClaimsToken);
        LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, String.valueOf(hasPerm)));

        Tracer.stopSpan(temnSpan);
        return hasPerm;
    }

    @Override
    public Map<String, Object> getLicenseStatus() throws GatewayException {
        // The status map comes from the license cache or is fetched using the serialized token.
        Map<String, Object> licenseStatusMap = this.licenseValidator.getLicenseStatusMapFromCacheOrFetch(serializedInputToken);
        String licenseStatus = (String) licenseStatusMap.get("status");

        // Only the two grace-period-expired statuses, compared case-insensitively, count as
        // invalid. Any other status, or none, is reported valid. Example:
        // "runtime_grace_period_expired" gives is_license_valid false with reason LICENSE_EXPIRED.
        boolean isLicenseGracePeriodExpired = "CONSOLE_GRACE_PERIOD_EXPIRED".equalsIgnoreCase(licenseStatus) || "RUNTIME_GRACE_PERIOD_EXPIRED".equalsIgnoreCase(licenseStatus);

        return isLicenseGracePeriodExpired ?
                getLicenseStatusResponseMap(false, "LICENSE_EXPIRED", licenseStatusMap) :
                getLicenseStatusResponseMap(true, "valid", licenseStatusMap);
    }

    @Override
    public void removeLicenseStatusFromCache() {
        // Delegates, so the next getLicenseStatus call goes past the cache.
        this.licenseValidator.removeLicenseStatusFromCache();
    }

    @Override
    public Map<String, Object> getSecurityAttributes(String providerId, boolean refresh) throws GatewayException {

        Optional<TemnSpan> temnSpan = Tracer.createSpan(GatewayImpl.class, "getSecurityAttributes");

        LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "getSecurityAttributes::"));
        // A new helper is built per call from the current token state.
        GatewayAttributeHelper attrHelper = getAttrHelper();
        // Only the security fetcher receives the caller's refresh flag; the user and app fetchers
        // are created with false.
        IGatewayAttributeFetcher attributeFetcher = new GatewaySecurityAttributeFetcher(attrHelper, refresh);
        Map<String, Object> result = attributeFetcher.fetchAttribute(providerId, tenantContext);

        Tracer.stopSpan(temnSpan);
        return result;
    }

    @Override
    public Map<String, Object> getUserAttributes(String providerId) throws GatewayException {

        Optional<TemnSpan> temnSpan = Tracer.createSpan(GatewayImpl.class, "getUserAttributes");
        LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "getUserAttributes::"));

        GatewayAttributeHelper attrHelper = getAttrHelper();
        IGatewayAttributeFetcher attributeFetcher = new GatewayUserAttributeFetcher(attrHelper, false);
        Map<String, Object> result = attributeFetcher.fetchAttribute(providerId, tenantContext);

        Tracer.stopSpan(temnSpan);
        return result;
    }

    @Override
    public Map<String, Object> getAppAttributes() throws GatewayException {

        Optional<TemnSpan> temnSpan = Tracer.createSpan(GatewayImpl.class, "getAppAttributes");

        LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "Enter getAppAttributes from cache::"));

        GatewayAttributeHelper attrHelper = getAttrHelper();

        IGatewayAttributeFetcher attributeFetcher = new GatewayAppAttributeFetcher(attrHelper, false);
        // App attributes take no provider id and are keyed only by the token and tenant.
        Map<String, Object> result = attributeFetcher.fetchAttribute("", tenantContext);

        Tracer.stopSpan(temnSpan);
        return result;
    }

    @Override
    public List<String> getAccountsRoles() throws GatewayException {

        Optional<TemnSpan> temnSpan = Tracer.createSpan(GatewayImpl.class, "getAccountsRoles");

        LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "hasPermission::"));

        // 1. Input Validation 2. Resource Object:: translate external service
        // and resource identifiers to internal object

        String accountsServiceIdentifier = String.format("%s.accounts", this.config.getTenant());

        // The identifier is "<tenant>.accounts", for example "T1.accounts" for tenant T1. The
        // permission "dummy" only satisfies validateInput's non-empty check and is never compared
        // with claims here.
        ServiceResource serviceResource = this.validateInput(accountsServiceIdentifier, "dummy");

        LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "resource path validated."));

        // 3. Rest caller header token: identify the right one header token
        // 4. Validate if the caller header token should have authz claims
        IToken currentClaimsToken = this.tokenValidator.getAppropriateToken(serviceResource, inputToken,
                serializedInputToken);

        // Roles come from the authz claims of the token chosen for the accounts resource.
        String authzClaims = currentClaimsToken.getAuthzClaims();
        try {
            AuthzClaims claims = new AuthzClaims(authzClaims);
            // A non-empty role list is returned as is. A parse error is logged and falls through
            // to the default role.
            if (claims.getRoles() != null && claims.getRoles().size() > 0) {
                Tracer.stopSpan(temnSpan);
                return claims.getRoles();
            }
        } catch (Exception ex) {
            LOGGER.E().errorLog(Logger.T, "Error in parsing role", ex);
        }

        // The fallback is a single role such as "T1.accounts:" followed by AccountsRole.None, used
        // when the claims have no roles or fail to parse.
        String noneRole = String.format("%s:%s", accountsServiceIdentifier, AccountsRole.None.toString());

        // Arrays.asList returns a fixed-size list, so callers cannot add to the result.
        List<String> result = Arrays.asList(noneRole);

        Tracer.stopSpan(temnSpan);
        return result;
    }

    /**
     * Returns the PUID from the input token string
     *
     * @return PUID
     */
    @Override
    public long getPUID() {
        // Reads from the validated input token, not from the per-resource claims token.
        return this.inputToken.getPuid();
    }

    /**
     * Returns the Email ID from the input token string
     *
     * @return Email Id
     */
    @Override
    public String getEmailId() {
        // The claim is cast to String, so a claim of another type throws ClassCastException.
        return (String) this.inputToken.getClaim("_email");
    }

    /**
     * Returns the First Name of the User
     *
     * @return First Name
     */
    @Override
    public String getFirstName() {
        // The profile is resolved on each call through the validator's token utils, with offline
        // mode taken from config. A null profile yields a null name.
        BaseProfile profile = this.tokenValidator.getTokenUtils()
                .getBaseProfile(this.inputToken, this.serializedInputToken, this.config.isOfflineMode());
        if (profile == null) {
            return null;
        }
        return profile.getFirstName();
    }

    /**
     * Returns the Last Name of the User
     *
     * @return Last Name
     */
    @Override
    public String getLastName() {
        // Same lookup as getFirstName; the profile is not kept between calls.
        BaseProfile profile = this.tokenValidator.getTokenUtils()
                .getBaseProfile(this.inputToken, this.serializedInputToken, this.config.isOfflineMode());
        if (profile == null) {
            return null;
        }
        return profile.getLastName();
    }

    /**
     * This method will return the AppId if App claim is present in given token.
     * If not present or blank, it will return null
     *
     * @return App Id
     */
    @Override
    public String getAppId() {
        // The claim is cast to String before the blank check, so a missing, empty or
        // whitespace-only app id all give null.
        Object appId = this.inputToken.getClaim("_app");

        if (StringUtils.isBlank((String) appId)) {
            return null;
        }

        return (String) appId;
    }

    /**
     * Returns the validated input token.
     *
     * @return IToken object
     */
    @Override
    public IToken getClaimsToken() {
        return this.inputToken;
    }

    @Override
    public String getUserId() {
        return inputToken.getUserId();
    }

    @Override
    public IdentityService getIdentityService() {
        // A new identity service is built on each call from the same config, token and tenant
        // context.
        return new IdentityServiceImpl(config, inputToken, tenantContext);
    }

    /**
     * This method checks if integrity check or encryption in middleware is needed
     *
     * @return boolean
     * @throws GatewayException
     */
    @Override
    public boolean isIntegrityCheckOrEncryptionRequired() throws GatewayException {
        // A token without an _app claim never needs integrity handling, whatever its
        // _integrity_hash value.
        Object appId = this.inputToken.getClaim("_app");

        if (appId == null)
            return false;

        return this.isIntegrityEnabled;
    }

    /**
     * Loads the integrity details in memory from cache or fetch from auth service
     *
     * @throws GatewayException
     */
    protected void initializeIntegritySettings() throws GatewayException {
        // get svctype
        // identification string is in the form TENANT1.central, svctype is the part after the first dot
        String svcType = config.getServiceIdentifier().substring(config.getServiceIdentifier().indexOf(".") + 1);
        // The svcType is the part after the first dot, for example "central" from
        // "TENANT1.central". With no dot, indexOf gives -1 and the whole identifier is used. The
        // header reads "svcType=central;envGuid=<guid>;secret=<secret>", and a blank env guid
        // fails before anything is cached.
        String serviceAuthHeader = "svcType" + "=" + svcType + ";"
                + "envGuid" + "=" + getEnvGuidFromConfig() + ";"
                + "secret" + "=" + config.getServiceToIdentitySecret();
        // Stored in the tenant-scoped cache under the key service-auth-header.
        GatewayCacheManager.getCache().set("service-auth-header", serviceAuthHeader, tenantContext);
        // The _stype claim is optional; without it saltType stays unset, and only the predefined
        // salt types are collected.
        Object saltTypeObj = this.inputToken.getClaim("_stype");
        if(saltTypeObj != null) {
            saltType = saltTypeObj.toString();
        }
        Object appId = this.inputToken.getClaim("_app");
        // Integrity details are cached per app, for example under "A1-integrity" for app A1, so
        // later requests for the same app skip the fetch.
        String cacheKey = appId.toString() + "-integrity";
        String integrityResponse = GatewayCacheManager.getCache().get(cacheKey, tenantContext);
        try {
            if (integrityResponse == null) {
                integrityResponse = fetchIntegrityDetails();
                // The raw fetched JSON text is cached before it is parsed.
                GatewayCacheManager.getCache().set(cacheKey, integrityResponse, tenantContext);
            }
            JSONObject responseJson = new JSONObject(integrityResponse);
            parseIntegrityResponse(responseJson);
        } catch(Exception e) {
            LOGGER.E().errorLog(Logger.T, "Unable to get response from auth service : {}", e.getMessage());
            ExceptionUtils.throwGatewayException("Unable to get response from auth service",
                    ResultCode.FAILURE_FETCH_INTEGRITY_DETAIL, e, tenantContext);
        }
    }

    private String fetchIntegrityDetails() throws GatewayException, URISyntaxException, JSONException {
        // GET against the trusted auth URL plus /appconfig/integrity, authorized with the
        // serialized input token.
        HttpGet httpGet = new HttpGet(getIntegrityUri());
        httpGet.setHeader("X-Kony-Authorization", serializedInputToken);
        httpGet.setHeader("Content-Type", "application/json");
        httpGet.setHeader("Accept", "application/json");
        return svcHelper.getResponse(httpGet, ResultCode.FAILURE_FETCH_INTEGRITY_DETAIL, tenantContext);
    }


    /**
     * This methods checks the request integrity
     *
     * @param integrityHeader
     * @param requestBody
     * @return Integrity
     * @throws GatewayException
     */
    @Override
    public Integrity checkRequestIntegrity(String integrityHeader, InputStream requestBody, boolean isMultiPart)
            throws GatewayException {
        // The whole body is read into a UTF-8 string, which consumes the caller's stream.
        String requestBodyStr = getInputStreamAsString(requestBody);
        Integrity integrity  = null;
        Exception multipleSaltsIterException = null;

        // Salts are tried in list order. The first one that passes becomes integritySalt and stops
        // the loop.
        Iterator<String> saltIter = integritySalts.iterator();
        while (saltIter.hasNext()) {
            String currentSalt = saltIter.next();
            try {
                integrity = HttpIntegrityUtils.validateRequestIntegrity(integrityHeader, requestBodyStr
                        , currentSalt, isMultiPart);
                // Any call that returns clears an earlier exception, so the check throws only if
                // the last salt tried threw. Example with salts [a, b]: a throws and b returns a
                // failed result, so no exception is raised and b's failed Integrity is returned.
                multipleSaltsIterException = null;
                if (integrity.isIntegrityPassed()) {
                    integritySalt = currentSalt;
                    break;
                }
                LOGGER.D().debugLog(Logger.T, "Integrity failed with salt ");
            } catch (Exception e) {
                multipleSaltsIterException = e;
                LOGGER.E().errorLog(Logger.T, "Failed to validate request integrity while trying with multiple" +
                        " salts: {}", e.getMessage());
            }
        }

        // When every salt fails without throwing, the last failed Integrity is returned. With no
        // salts loaded, null is returned.
        if(multipleSaltsIterException != null) {
            LOGGER.E().errorLog(Logger.T, "Failed to validate request integrity after trying with all the " +
                    "multiple salts: {}", multipleSaltsIterException.getMessage());
            ExceptionUtils.throwGatewayException(ResultCode.FAILURE_VALIDATE_INTEGRITY_HEADER,
                    multipleSaltsIterException, tenantContext);
        }

        return integrity;
    }

    /**
     * This methods generates the response integrity
     *
     * @param integrityHeader
     * @param responseBody
     * @return Integrity
     * @throws GatewayException
     */
    @Override
    public Integrity generateResponseIntegrity(String integrityHeader, byte[] responseBody, String mimeType)
            throws GatewayException, IOException {
        // Body-carrying responses are never marked passthrough.
        return generateResponseIntegrityInternal(integrityHeader, responseBody, mimeType, false);
    }

    @Override
    public Integrity generateResponseIntegrity(String integrityHeader, String mimeType, boolean isPassthrough)
            throws GatewayException, IOException {
        // Passthrough responses are signed over a zero-length body.
        byte[] emptyBytes = "".getBytes();
        return generateResponseIntegrityInternal(integrityHeader, emptyBytes, mimeType, isPassthrough);
    }

    /**
     * Signs with integritySalt: the salt that passed the last request check, or the default chosen
     * when the settings were loaded.
     */
    public Integrity generateResponseIntegrityInternal(String integrityHeader, byte[] responseBody, String mimeType,
                                               boolean isPassthrough) throws GatewayException, IOException {
        Integrity integrity = null;

        try {
            integrity = HttpIntegrityUtils.generateResponseIntegrity(responseBody, integritySalt, integrityHeader,
                    mimeType, isPassthrough);
            // The signed bytes are exposed again as a fresh stream on the result, so the caller
            // can write the body it just signed.
            integrity.setInputStream(new ByteArrayInputStream(responseBody));
            return integrity;
        } catch (IntegrityException e) {
            LOGGER.E().errorLog(Logger.T, "Failed to generate response integrity : {}", e.getMessage());
            // Only IntegrityException is mapped to FAILURE_GENERATE_INTEGRITY_HEADER; IOException
            // propagates to the caller unchanged.
            ExceptionUtils.throwGatewayException(ResultCode.FAILURE_GENERATE_INTEGRITY_HEADER, e, tenantContext);
        }
        return integrity;
    }


    //
    // Checks whether the authz claims grant the requested permission on the resource
    //
    private boolean validateClaims(ServiceResource serviceResource, String requestedPerm, IToken claimsToken)
            throws GatewayException {
        LOGGER.D().debugLog(Logger.T, CustomLogger.logMsg(tenantContext, "validateClaims::"));

        String claims = claimsToken.getAuthzClaims();
        // The raw authz claims string, the resource and the permission are matched by
        // PermissionType.
        boolean isValidResAccess = PermissionType.isValidResourceAccess(claims, serviceResource, requestedPerm);
        LOGGER.D().debugLog(Logger.T,
                CustomLogger.logMsg(tenantContext, "Exit-validateClaims:: isValidResAccess -" + isValidResAccess));

        return isValidResAccess;
    }

    private ServiceResource validateInput(String resourcePath, String requestedPerm) throws GatewayException {

        // Blank path and blank permission are rejected with different result codes before any
        // resource is built.
        if (CommonUtils.isNullOrEmpty(resourcePath)) {
            ExceptionUtils.throwGatewayException(ResultCode.FAILURE_GATEWAY_INVALID_RES_PATH, null, tenantContext);
        }

        if (CommonUtils.isNullOrEmpty(requestedPerm)) {
            ExceptionUtils.throwGatewayException(ResultCode.FAILURE_GATEWAY_INVALID_RES_PERM, null, tenantContext);
        }

        // Create a resource object with the configured service identifier and resource path
        ServiceResource serviceResource = null;
        try {
            // The resource pairs the configured service identifier with the caller's path.
            // Constructor failures become FAILURE_GATEWAY_INVALID_RESOURCE.
            serviceResource = new ServiceResource(this.config.getServiceIdentifier(), resourcePath);
        } catch (Exception ex) {
            ExceptionUtils.throwGatewayException(ResultCode.FAILURE_GATEWAY_INVALID_RESOURCE, ex, tenantContext);
        }

        return serviceResource;
    }

    private GatewayAttributeHelper getAttrHelper() {
        // Each helper carries the token, its serialized form, the trusted auth URL and the
        // validator's token utils, which the fetchers need.
        GatewayAttributeHelper attrHelper = new GatewayAttributeHelper();
        attrHelper.setSerializedToken(serializedInputToken);
        attrHelper.setToken(inputToken);
        attrHelper.setTrustedAuthUrl(this.config.getTrustAuthUrl());
        attrHelper.setTokenUtils(this.tokenValidator.getTokenUtils());
        return attrHelper;
    }

    private Map<String, Object> getLicenseStatusResponseMap(boolean isLicenseValid, String message,
                                                            Map<String, Object> licenseStatusMap) {
        Map<String, Object> result = new HashMap<>();
        // Response keys are is_license_valid, reason and the full license_status map.
        result.put("is_license_valid", isLicenseValid);
        result.put("reason", message);
        result.put("license_status", licenseStatusMap);
        return result;
    }

    private String getEnvGuidFromConfig() throws GatewayException {
        String envGuid = config.getEnvironmentGuid();

        // The env guid is required because it goes into the service auth header.
        if (StringUtils.isBlank(envGuid)) {
            LOGGER.E().errorLog(Logger.T, "Failed to get integrity details due to null/empty env guid");
            ExceptionUtils.throwGatewayException("Failed to get integrity details due to null/empty env guid",
                    ResultCode.FAILURE_FETCH_INTEGRITY_DETAIL, null, tenantContext);
        }

        return envGuid;
    }

    private void parseIntegrityResponse(JSONObject response) throws JSONException {
        if (response != null) {
            List<String> saltsTypesToAdd = new ArrayList<String>();
            // "custom" is mapped to "salt" so that it matches the JSON key that holds the custom
            // salt.
            saltType = StringUtils.equals("custom", saltType) ? "salt" : saltType;
            // The token's salt type comes first, then the predefined types with duplicates
            // skipped. Example: _stype "secondary" gives [secondary, salt, primary,
            // primary_deprecated, secondary_deprecated].
            if (StringUtils.isNotEmpty(saltType)) {
                saltsTypesToAdd.add(saltType);
            }

            String[] preDefinedSaltTypes =
                    {"salt", "primary",
                            "secondary", "primary_deprecated"
                            , "secondary_deprecated"};

            for (String preDefinedSaltType : preDefinedSaltTypes) {
                if(!saltsTypesToAdd.contains(preDefinedSaltType))
                    saltsTypesToAdd.add(preDefinedSaltType);
            }
            addSaltsToList(response, saltsTypesToAdd);
        }
    }

    private void addSaltsToList(JSONObject jsonObject, List<String> keys) {
        if(keys != null) {
            Iterator<String> keysIter = keys.iterator();
            while (keysIter.hasNext()) {
                String key = keysIter.next();
                // Keys that are missing or JSON null add no candidate, so the list holds only
                // salts the response actually has.
                if(jsonObject.has(key) && !jsonObject.isNull(key)) {
                    integritySalts.add(jsonObject.getString(key));
                }
            }
        }
        // The default signing salt is the value under saltType when the response has that key,
        // otherwise the first collected salt. With no salts collected, get(0) throws, and the
        // caller's catch reports it as a fetch failure.
        integritySalt = jsonObject.has(saltType) ? jsonObject.getString(saltType) : integritySalts.get(0);
    }

    private URI getIntegrityUri() throws GatewayException, URISyntaxException {
        // Appends the integrity path to the trusted auth URL; the quiet build turns a URI error
        // into the caller's exception path.
        URIBuilder builder = URIUtils.concat(config.getTrustAuthUrl(), "/appconfig/integrity");
        return URIUtils.buildQuietly(builder);
    }

    private String getInputStreamAsString(InputStream is) throws GatewayException {
        try {
            // readAllBytes reads the stream to its end and decodes the bytes as UTF-8.
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A read error fails the check instead of an empty body being validated.
            ExceptionUtils.throwGatewayException(ResultCode.FAILURE_VALIDATE_INTEGRITY_HEADER, e, tenantContext);
            return "";
        }
    }
}
