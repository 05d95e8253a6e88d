/*
 * Builds an Apache HttpClient credentials provider that answers basic-authentication challenges
 * with one fixed user name and password.
 */
package com.wellato.mobilefabric.util.restclient;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;

public final class CredentialsProviderFactory {

    /**
     * Credentials offered to any host that asks for basic authentication.
     */
    public static CredentialsProvider createBasicAuthenticationCreds(String userName, String password) {
        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        // AuthScope.ANY matches every host, port and realm, so these credentials go to whichever
        // server challenges the client, not just one target.
        credentialsProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(userName, password));
        return credentialsProvider;
    }

    private CredentialsProviderFactory() {
    }
}
