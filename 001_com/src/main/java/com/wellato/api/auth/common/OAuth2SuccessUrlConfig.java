/*
 * Describes which success URLs an OAuth2 login may use: a flag allowing any URL, an explicit URL
 * list and a default index. It sits inside IdentityMeta under oauth2_success_url_config and uses
 * the same snake_case names for Jackson, JSON-B and JAXB. JAXB binds the fields directly.
 */
package com.wellato.api.auth.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.json.bind.annotation.JsonbProperty;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@JsonIgnoreProperties(ignoreUnknown = true)
@XmlRootElement(name = "oauth2_success_url_config")
@XmlAccessorType(XmlAccessType.FIELD)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class OAuth2SuccessUrlConfig {

    @JsonbProperty("allow_any")
    @JsonProperty("allow_any")
    @XmlElement(name = "allow_any")
    private boolean allowAny;

    @JsonbProperty("allowed_urls")
    @JsonProperty("allowed_urls")
    @XmlElement(name = "allowed_urls")
    private List<String> allowedUrls;

    @JsonbProperty("default")
    @JsonProperty("default")
    @XmlElement(name = "default")
    private int defaultUrlIndex; // represents 0-based index of allowed_urls param.

    /**
     * With no arguments the config allows any URL, lists none and uses -1 as the default index.
     */
    public OAuth2SuccessUrlConfig() {
        allowAny = true;
        defaultUrlIndex = -1;
        allowedUrls = new ArrayList<>();
    }

    /**
     * Keeps the caller's list object, null included, because nothing here replaces it as the
     * no-arg constructor does; a null list is left out of Jackson output.
     */
    public OAuth2SuccessUrlConfig(boolean allowAny, List<String> allowedUrls, int defaultUrlIndex) {
        super();
        this.allowAny = allowAny;
        this.allowedUrls = allowedUrls;
        this.defaultUrlIndex = defaultUrlIndex;
    }

    @JsonbProperty("allow_any")
    public boolean isAllowAny() {
        return allowAny;
    }

    @JsonbProperty("allow_any")
    public void setAllowAny(boolean allowAny) {
        this.allowAny = allowAny;
    }

    @JsonbProperty("allowed_urls")
    public List<String> getAllowedUrls() {
        return allowedUrls;
    }

    @JsonbProperty("allowed_urls")
    public void setAllowedUrls(List<String> allowedUrls) {
        this.allowedUrls = allowedUrls;
    }

    @JsonbProperty("default")
    public int getDefaultUrlIndex() {
        return defaultUrlIndex;
    }

    @JsonbProperty("default")
    public void setDefaultUrlIndex(int defaultUrlIndex) {
        this.defaultUrlIndex = defaultUrlIndex;
    }
}
