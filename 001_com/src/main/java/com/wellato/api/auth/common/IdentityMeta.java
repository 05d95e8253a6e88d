/*
 * Holds an identity's single sign-on flag and its optional OAuth2 success-URL settings, using the
 * same snake_case names for Jackson, JSON-B and JAXB. JAXB reads the fields directly. Jackson
 * skips unknown keys when reading and drops a null success-URL config when writing, while
 * allow_sso, being a primitive, is always written.
 */
package com.wellato.api.auth.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.json.bind.annotation.JsonbProperty;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@XmlRootElement(name = "identity_meta")
@XmlAccessorType(XmlAccessType.FIELD)
public class IdentityMeta {
    @JsonbProperty(value = "allow_sso")
    @JsonProperty(value = "allow_sso")
    @XmlElement(name = "allow_sso")
    private boolean allowSSO;

    @JsonbProperty(value = "oauth2_success_url_config")
    @JsonProperty(value = "oauth2_success_url_config")
    @XmlElement(name = "oauth2_success_url_config")
    private OAuth2SuccessUrlConfig oauth2SuccessUrlConfig;

    /**
     * Starts with SSO off and no success-URL config, so Jackson output from a fresh object carries
     * only allow_sso: false.
     */
    public IdentityMeta() {
        allowSSO = false;
        oauth2SuccessUrlConfig = null;
    }

    /**
     * Stores the config reference as given; passing null leaves oauth2_success_url_config out of
     * Jackson output.
     */
    public IdentityMeta(boolean allowSSO, OAuth2SuccessUrlConfig oauth2SuccessUrlConfig) {
        super();
        this.allowSSO = allowSSO;
        this.oauth2SuccessUrlConfig = oauth2SuccessUrlConfig;
    }

    @JsonbProperty(value = "allow_sso")
    public boolean isAllowSSO() {
        return allowSSO;
    }

    @JsonbProperty(value = "allow_sso")
    public void setAllowSSO(boolean allowSSO) {
        this.allowSSO = allowSSO;
    }

    @JsonbProperty(value = "oauth2_success_url_config")
    public OAuth2SuccessUrlConfig getOauth2SuccessUrlConfig() {
        return oauth2SuccessUrlConfig;
    }

    @JsonbProperty(value = "oauth2_success_url_config")
    public void setOauth2SuccessUrlConfig(OAuth2SuccessUrlConfig oauth2SuccessUrlConfig) {
        this.oauth2SuccessUrlConfig = oauth2SuccessUrlConfig;
    }
}
