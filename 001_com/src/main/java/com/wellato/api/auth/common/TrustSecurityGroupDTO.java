package com.wellato.api.auth.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wellato.api.util.CommonUtils;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * The server-to-server trust security group of an environment, as the identity service answers it
 * for a feature host: the server and engagement server URLs of the host and the URLs of the
 * servers it trusts as token issuers.
 */
public class TrustSecurityGroupDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("server_url")
    private String serverUrl;

    @JsonProperty("engagement_server_url")
    private String engagementServerUrl;

    /**
     * Starts empty, but JSON with an explicit null trusted_urls can make it null, hence the null
     * check below.
     */
    @JsonProperty("trusted_urls")
    private List<String> trustedUrls = new ArrayList<>();

    public String fetchServerUrl() {
        return serverUrl;
    }

    public String fetchEngagementServerUrl() {
        return engagementServerUrl;
    }

    /**
     * Whether the URL is one of the group's trusted URLs; scheme and host ignore case, default
     * ports and a trailing slash don't matter.
     */
    public boolean isTrustedUrl(String url) {
        if (CommonUtils.isNullOrBlank(url) || trustedUrls == null) {
            return false;
        }
        try {
            URI uri = new URI(url);
            for (String trustedUrl : trustedUrls) {
                // Null entries are skipped. compareURIs does the matching that ignores case and
                // default ports.
                if (trustedUrl != null && CommonUtils.compareURIs(uri, new URI(trustedUrl))) {
                    return true;
                }
            }
        } catch (URISyntaxException e) {
            // A malformed URL makes the whole check false. This holds for the given URL and for
            // any trusted entry reached before a match.
            return false;
        }
        return false;
    }
}
