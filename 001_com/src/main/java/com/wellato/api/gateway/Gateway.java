package com.wellato.api.gateway;

import com.wellato.api.auth.common.Integrity;
import com.wellato.api.common.IToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Client API to interact with the gateway
 */
public interface Gateway {

    /**
     * Checks if a client has required permissions to a resource with a given
     * permission
     *
     * @param resourcePath is Service Operation Uri
     * @param requestedPerm is required permission
     * @return boolean
     */
    boolean hasPermission( String resourcePath, String requestedPerm ) throws GatewayException;

    /**
     * Get license information.
     *
     * @return map which contains license status and grace period.
     */
    Map<String, Object> getLicenseStatus() throws GatewayException;

    /**
     * Get userId of client.
     *
     * @return userId of the client
     */
    String getUserId();

    /**
     * Get first name of client.
     *
     * @return first name
     */
    String getFirstName();

    /**
     * Get last name of client.
     *
     * @return last name
     */
    String getLastName();

    /**
     * Get configured service id of client.
     *
     * @return service id of client
     */
    String getAppId();

    /**
     * Get the cached claims token.
     * 
     * @return the claims token
     */
    IToken getClaimsToken();

    /**
     * Get the account roles.
     *
     * @return the account roles
     */
    List<String> getAccountsRoles() throws GatewayException;

    /**
     * Get security attributes per service/operation in a map of time-bound set of attributes. The
     * attributes could be utilized to obtain SLAs, security policies, etc. from service environment.
     * If the input parameter refresh is true, then cached values of the attributes will be
     * refreshed from service environment and will be immediately reflected for the current client.
     *
     * @param resourceUri is Service Operation Uri
     * @param refresh if true, it refreshes the cached attributes
     * @return the security attributes per service/operation
     */
    Map<String, Object> getSecurityAttributes( String resourceUri, boolean refresh ) throws GatewayException;

    /**
     * Retrieve data for user/application related attributes and returns them.
     * 
     * @param objectId is the user/app object id
     * @return map containing key-value pairs of the attributes
     */
    Map<String, Object> getUserAttributes( String objectId ) throws GatewayException;

    /**
     * Retrieve data for client's app attributes and returns them.
     *
     * @return map containing key-value pairs of the attributes
     */
    Map<String, Object> getAppAttributes() throws GatewayException;

    /**
     * Get the gateway identity service, which is used to establish MobileFabric user identities for
     * middleware applications.
     *
     * @return the gateway identity service
     */
    IdentityService getIdentityService();

    /**
     * Determine whether MobileFabric has indicated that a {@link Gateway#checkRequestIntegrity}
     * call and/or a {@link Gateway#generateResponseIntegrity} call is necessary.
     *
     * @return true if integrity/encryption HTTP headers are expected, false otherwise
     */
    boolean isIntegrityCheckOrEncryptionRequired() throws GatewayException;

    /**
     * Convenience method to enable validating HTTP request integrity and/or decrypt incoming HTTP
     * request body. The HTTP integrity/encryption headers injected by MobileFabric operation
     * execution HTTP-facades are processed appropriately. Results are wrapped in {@link Integrity},
     * into which feedback for HTTP response creation needs to be passed.
     * <p>
     * Important: If used, this API needs to be invoked for every request that payload integrity
     * needs to be checked/encryption needs to be applied to.
     *
     * @param salt used to calculate message signatures
     * @param inputStream the request body
     * @param isMultipart whether the request body is multipart
     * @return null if neither integrity checking nor encryption are needed, an {@link Integrity}
     *         instance if either or both need to be executed
     * @throws GatewayException if any request integrity validation and/or decryption processing
     *             performed here has a failure outcome
     */
    Integrity checkRequestIntegrity( String salt, InputStream inputStream, boolean isMultipart )
            throws GatewayException;

    /**
     * Convenience method to enable HTTP response creation integrity and/or encryption generation.
     * The HTTP integrity/encryption headers to be injected by MobileFabric operation execution
     * HTTP- facades are processed appropriately. Results are wrapped in {@link Integrity}, outputs
     * of which need to be propagated back to the HTTP response building process.
     * <p>
     * Important: If used, this API needs to be invoked for every response,for which payload
     * integrity needs to be secured/encryption needs to be applied.
     *
     * @param salt used to calculate message signatures
     * @param bytesToSign payload of the HTTP response, the integrity of which is to be secured/encrypted
     * @param verbToSign the HTTP verb to sign
     * @return null if neither integrity checking nor encryption are needed, an {@link Integrity}
     *         instance if either or both need to be executed
     * @throws GatewayException if any response integrity generation and/or encryption processing
     *             performed here has a failure outcome
     * @throws IOException if reading the payload fails
     */
    Integrity generateResponseIntegrity( String salt, byte[] bytesToSign, String verbToSign )
            throws GatewayException, IOException;

    /**
     * Variant of response integrity that takes the response as a string and a multipart flag
     * instead of raw bytes and a verb.
     */
    Integrity generateResponseIntegrity( String salt, String resp, boolean isMultipart )
            throws GatewayException, IOException;

    /**
     * Numeric user identifier of the client, as distinct from the string userId.
     */
    public long getPUID();

    public String getEmailId();

    /**
     * Drops the cached license status, so the next getLicenseStatus call fetches it again.
     */
    void removeLicenseStatusFromCache();
}
