package com.wellato.api.gateway;

import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.Map;

/**
 * Client API to add gateway configuration
 */
public interface GatewayConfig {

    /**
     * Gets authentication URL of accounts
     *
     * @return url of accounts
     */
    URI getAccountsAuthUrl();

    /**
     * Gets authentication URL of middleware.
     *
     * @return url of middleware
     */
    URI getTrustAuthUrl();

    /**
     * Get configured client id.
     *
     * @return client id
     */
    String getServiceIdentifier();

    /**
     * Get default resource namespace.
     *
     * @return namespace
     */
    String getDefaultResourceNamespace();

    /**
     * Get configured tenant name.
     *
     * @return tenant name
     */
    String getTenant();

    /**
     * Account identifier of the configured tenant.
     */
    String getAccountId();

    /**
     * If validated successfully in offline mode, then session won't get
     * created in services env and hence any request headers containing
     * session related info should be sgnored
     */
    boolean isOfflineMode();

    /**
     * Get environment guid.
     *
     * @return environment guid
     */
    String getEnvironmentGuid();

    /**
     * Get configured host name.
     *
     * @return host name
     */
    String getHostName();

    /**
     * Get configured parameters of the client's host.
     *
     * @return parameter map
     */
    Map<String, String> getParams();

    /**
     * returns the map of cerificate alias configured against the certificate
     * used in the mfconsole keystore
     * 
     * @return map of certificate alias to certificate
     */
    Map<String, java.security.cert.X509Certificate> getCertificateStore();

    /**
     * returns the secretKye used for service to identity communication
     * 
     * @return the service to identity secret
     */
    String getServiceToIdentitySecret();

}
