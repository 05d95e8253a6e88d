package com.wellato.api.gateway;

import com.wellato.api.auth.common.Integrity;
import com.wellato.api.auth.common.ResultCode;
import com.wellato.api.auth.common.TrustSecurityGroupDTO;
import com.wellato.api.auth.exceptions.IntegrityException;
import com.wellato.api.auth.jwt.core.KonyToken;
import com.wellato.api.auth.jwt.core.ServerToServerTokenBuilder;
import com.wellato.api.auth.manage.exceptions.InvalidInputException;
import com.wellato.api.common.LoginTypes;
import com.wellato.api.gateway.core.GatewayConfigImpl;
import com.wellato.api.gateway.core.GatewayImpl;
import com.wellato.api.gateway.core.GatewayLoginService;
import com.wellato.api.gateway.util.ExceptionUtils;
import com.wellato.api.gateway.util.GatewayUtils;
import com.wellato.api.gateway.util.ServiceType;
import com.wellato.api.gateway.util.TokenUtils;
import com.wellato.api.gateway.util.URIUtils;
import com.wellato.api.security.HttpIntegrityUtils;
import com.wellato.api.security.KonyJWTTokenSigningKeyInfo;
import com.wellato.api.util.AuthUtils;
import com.wellato.mobilefabric.cache.director.CacheDirector;
import com.wellato.mobilefabric.fendenor.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.security.SignatureException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Client API to deal with common gateway features
 *
 */

public final class GatewayHelper {

    private static final Logger LOGGER = Logger.getLogger( GatewayHelper.class );

    private GatewayHelper() {}

    /**
     * Gets client configuration
     *
     * @param type of the client
     * @param tenant name of the client
     * @param defaultResourceNs is the default resoruce namescape of client
     * @param params required configurations to run client
     * @return config instance
     */
    public static GatewayConfig createGatewayConfig( ServiceType type, String tenant, String defaultResourceNs,
            Map<String, String> params ) throws GatewayException {
        // Any problem in params surfaces from the GatewayConfigImpl constructor as a
        // GatewayException.
        return new GatewayConfigImpl( type, tenant, defaultResourceNs, params );
    }

    /**
     * Gets client configuration
     *
     * @param type of the client
     * @param tenant name of the client
     * @param defaultResourceNs is the default resoruce namescape of client
     * @param params required configurations to run client
     * @param cacheDirector cache director
     * @return config instance
     */
    public static GatewayConfig createGatewayConfig( ServiceType type, String tenant, String defaultResourceNs,
            Map<String, String> params, CacheDirector cacheDirector ) throws GatewayException {
        return new GatewayConfigImpl( type, tenant, defaultResourceNs, params, cacheDirector );
    }

    /**
     * Gets client configuration
     *
     * @param type of the client
     * @param tenant name of the client
     * @param params required configurations to run client
     * @return config instance
     */
    public static GatewayConfig createGatewayConfig( ServiceType type, String tenant, Map<String, String> params )
            throws GatewayException {
        // A null default resource namespace is passed when none is given.
        return new GatewayConfigImpl( type, tenant, null, params );
    }

    /**
     * Gets client configuration
     *
     * @param type of the client
     * @param tenant name of the client
     * @param params required configurations to run client
     * @param cacheDirector cache director
     * @return config instance
     */
    public static GatewayConfig createGatewayConfig( ServiceType type, String tenant, Map<String, String> params,
            CacheDirector cacheDirector ) throws GatewayException {
        return new GatewayConfigImpl( type, tenant, null, params, cacheDirector );
    }

    /**
     * Creates gateway based on config
     *
     * @param config configuration used to create gateway
     * @param claimsToken is the claims token for validation
     * @param requestId is unique id of every request
     * @return gateway instance
     */
    public static Gateway createGateway( GatewayConfig config, String claimsToken, String requestId )
            throws GatewayException {
        return new GatewayImpl( config, claimsToken, requestId );
    }

    /**
     * Checks whether the client has the requested permission on the given resource.
     * Returns false if the gateway cannot be created or the check fails.
     * 
     * @param config is the configuration used to check if the permission
     * @param claimsToken is the claims token for validation
     * @param uri is the gateway uri of given service
     * @param op is op of given gateway service
     * @param requestId is unique id of every request
     * @return boolean
     */
    public static boolean hasPermission( GatewayConfig config, String claimsToken, String requestId, String uri,
            String op ) {
        // Any GatewayException, whether from creating the gateway or from the check itself,
        // becomes false, so callers cannot tell a denial from a failure.
        try {
            Gateway gateway = createGateway( config, claimsToken, requestId );
            return gateway.hasPermission( uri, op );
        } catch ( GatewayException e ) {
            return false;
        }
    }

    /**
     * Login using gateway
     *
     * @param config is the configuration used to create gateway
     * @param loginParam required parameters for login
     * @param requestId is unique id for given request
     * @return token
     */
    public static String login( GatewayConfig config, Map<String, String> loginParam, String requestId )
            throws GatewayException {
        // With no caller type given, login is done as APP_PROV.
        return login( config, loginParam, requestId, LoginTypes.APP_PROV );
    }

    /**
     * Login using gateway
     *
     * @param config is the configuration used to create gateway
     * @param loginParam required parameters for login
     * @param requestId is unique id for given request
     * @param callerType values can be APP_PROV,USER_PROV,NONE
     * @return token
     */
    public static String login( GatewayConfig config, Map<String, String> loginParam, String requestId,
            LoginTypes callerType ) throws GatewayException {
        // A new login service is built on every call, so no login state is shared between calls.
        GatewayLoginService gatewayLoginService = getGatewayLoginService( config, requestId );
        gatewayLoginService.setLoginParams( loginParam );
        return gatewayLoginService.login( callerType );
    }

    /**
     * Logout using gateway
     *
     * @param config is the configuration uded to create gateway
     * @param claimsToken is the valid claims
     * @param requestId is unique id for given request
     */
    public static void logout( GatewayConfig config, String claimsToken, String requestId ) throws GatewayException {
        GatewayLoginService gatewayLoginService = getGatewayLoginService( config, requestId );
        gatewayLoginService.logout( claimsToken );
    }

    /**
     * Removes the session ids contained in the given token from the gateway cache
     */
    public static void cleanupTokenInGatewayCache( String authToken ) throws GatewayException {
        TokenUtils tokenUtil = new TokenUtils();
        tokenUtil.cleanupSessionIdsInToken( authToken );
    }

    /**
     * Removes the cached tokens of the given session ids from the gateway cache
     */
    public static void cleanupSessionIdsInGatewayCache( List<String> sessionIdsList ) {
        // A null list is a no-op.
        if ( sessionIdsList != null ) {
            TokenUtils tokenUtil = new TokenUtils();
            sessionIdsList.stream().forEach( id -> {
                // Each id is cleaned on its own; a failure is only logged, so the remaining ids
                // are still processed.
                try {
                    tokenUtil.cleanupTokensInGatewayCacheBySessionId( id );
                } catch ( GatewayException e ) {
                    LOGGER.E().errorLog( Logger.T,
                            "Exception while clearing session id " + id + " from gateway cache : {}", e.getMessage() );
                }
            } );
        }
    }

    /**
     * Helper to compute request integrity, at the client level
     *
     * @param salt
     * @param accessToken
     * @param requestBody
     * @param isMultiPart
     * @param tenantId
     * @param requestId
     * @return Integrity
     */
    public static Integrity computeRequestIntegrity( String salt, String accessToken, InputStream requestBody,
            boolean isMultiPart, String tenantId, String requestId ) throws GatewayException {
        Integrity integrity = null;
        try {
            // The access token is joined with a fixed suffix after ";" to form the key input for
            // integrity validation; both sides of a check must build it the same way.
            integrity = HttpIntegrityUtils.validateRequestIntegrity( accessToken + ";" + "DUMMY12345", requestBody,
                    salt, isMultiPart );
        } catch ( Exception ex ) {
            LOGGER.E().errorLog( Logger.T, "Failed to compute request integrity : {}", ex.getMessage() );
            // This call is expected to throw, so control does not normally reach the return after
            // a failure.
            ExceptionUtils.throwGatewayException( ResultCode.FAILURE_GENERATE_INTEGRITY_HEADER, ex,
                    GatewayUtils.createTenantContext( tenantId, requestId ) );
        }
        return integrity;
    }

    /**
     * Helper to compute response integrity, at the client level
     *
     * @param salt
     * @param accessToken
     * @param responseBody
     * @param tenantId
     * @param requestId
     * @return Integrity
     * @throws IOException
     */
    public static Integrity computeResponseIntegrity( String salt, String accessToken, byte[] responseBody,
            String tenantId, String requestId ) throws GatewayException, IOException {
        Integrity integrity = null;
        try {
            integrity = HttpIntegrityUtils.generateResponseIntegrity( responseBody, salt, accessToken + ";" + "DUMMY12345",
                    null );
            // The response bytes are stored in the result as a fresh stream, so callers can read
            // the body from the Integrity object.
            integrity.setInputStream( HttpIntegrityUtils.getByteArrayInputStream( responseBody ) );
        } catch ( IntegrityException ex ) {
            LOGGER.E().errorLog( Logger.T, "Failed to generate response integrity : {}", ex.getMessage() );
            ExceptionUtils.throwGatewayException( ResultCode.FAILURE_GENERATE_INTEGRITY_HEADER, ex,
                    GatewayUtils.createTenantContext( tenantId, requestId ) );
        }
        return integrity;
    }

    /**
     * Generate token signing key pair
     * 
     * @param envGuid
     * @param useDSA
     * @return the token signing key info
     * @throws GatewayException
     */
    public static KonyJWTTokenSigningKeyInfo generateTokenSigningKey( String envGuid, boolean useDSA )
            throws GatewayException {
        try {
            return AuthUtils.generateTokenSigningKeyPair( envGuid, useDSA );
        } catch ( InvalidInputException e ) {
            LOGGER.E().errorLog( Logger.T, "Failed to generate signing key : {}", e.getMessage() );
            ExceptionUtils.throwGatewayException( ResultCode.FAILURE_EXCEPTION, e,
                    GatewayUtils.createTenantContext( envGuid, UUID.randomUUID().toString() ) );
        }
        // Reached only if throwGatewayException returns without throwing.
        return null;
    }

    /**
     * Generate konytoken
     * 
     * @param tokenSigningKeyInfo
     * @param issuerUrl
     * @param metadataPathPrefix
     * @return the signed token
     * @throws GatewayException
     */
    public static String generateKonyToken( KonyJWTTokenSigningKeyInfo tokenSigningKeyInfo, String issuerUrl,
            String metadataPathPrefix ) throws GatewayException {
        ServerToServerTokenBuilder serverToServerToken = new ServerToServerTokenBuilder( tokenSigningKeyInfo, issuerUrl,
                metadataPathPrefix );
        KonyToken token = serverToServerToken.buildServerToServerToken();
        try {
            // Signing the token happens here, which is why only this step catches
            // SignatureException.
            return token.build();
        } catch ( SignatureException e ) {
            LOGGER.E().errorLog( Logger.T, "Signature exception occurred while generating token : {}", e.getMessage() );
            ExceptionUtils.throwGatewayException( ResultCode.FAILURE_EXCEPTION, e,
                    GatewayUtils.createTenantContext( tokenSigningKeyInfo.getAcsName(), UUID.randomUUID().toString() ) );
        }
        // Reached only if throwGatewayException returns without throwing.
        return null;
    }

    /**
     * This method gets the trusted server url for the given host from trust auth data
     * 
     * @param trustAuthUrl
     * @param hostName
     * @param envGuid
     * @return the trusted server url
     * @throws GatewayException
     */
    public static String getTrustedServerUrl( String trustAuthUrl, String hostName, String envGuid )
            throws GatewayException {
        TokenUtils tokenUtil = new TokenUtils();
        // The trust URL is validated before any fetch; each call makes a new TokenUtils and a
        // random request id.
        TrustSecurityGroupDTO trustSecurityGroup = tokenUtil.fetchTrustSecurityGroupInfo( envGuid,
                URIUtils.validateAndGetUrl( trustAuthUrl ), hostName,
                GatewayUtils.createTenantContext( envGuid, UUID.randomUUID().toString() ) );
        // The result is assumed to be non-null; a null group would throw a NullPointerException
        // here.
        return trustSecurityGroup.fetchServerUrl();
    }

    /**
     * This method gets the trusted engagement server url for the given host from trust auth data
     * 
     * @param trustAuthUrl
     * @param hostName
     * @param envGuid
     * @return the trusted engagement server url
     * @throws GatewayException
     */
    public static String getTrustedEngagementUrl( String trustAuthUrl, String hostName, String envGuid )
            throws GatewayException {
        TokenUtils tokenUtil = new TokenUtils();
        TrustSecurityGroupDTO trustSecurityGroup = tokenUtil.fetchTrustSecurityGroupInfo( envGuid,
                URIUtils.validateAndGetUrl( trustAuthUrl ), hostName,
                GatewayUtils.createTenantContext( envGuid, UUID.randomUUID().toString() ) );
        // Same lookup as getTrustedServerUrl, but it reads the engagement server URL from the
        // group.
        return trustSecurityGroup.fetchEngagementServerUrl();
    }

    /**
     * Gets gateway login
     *
     * @param config configuration used to create gateway login
     * @param requestId is unique identity of each request
     * @return gateway login instanse
     */
    private static GatewayLoginService getGatewayLoginService( GatewayConfig config, String requestId ) {
        GatewayLoginService gatewayLoginService = new GatewayLoginService();
        gatewayLoginService.setConfig( config );
        gatewayLoginService.setRequestId( requestId );
        return gatewayLoginService;
    }
}
