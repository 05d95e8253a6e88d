/*
 * Describes one login provider for clients: its names, identifier, type and sub-type, login style,
 * deeplink flag, and the optional and mandatory parameter names it takes. Each value has one
 * snake_case name shared by Jackson, JSON-B and JAXB. JAXB uses only the annotated fields, because
 * access type NONE binds nothing else. Jackson skips unknown keys on read and null values on
 * write. The full constructor and both list setters turn a null list into an empty one, so objects
 * filled through them can be iterated without a null check.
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

@JsonIgnoreProperties(ignoreUnknown = true)
@XmlAccessorType(XmlAccessType.NONE)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProviderMetadata {
    @XmlElement(name = "name")
    @JsonbProperty(value = "name")
    @JsonProperty(value = "name")
    private String name;

    @XmlElement(name = "display_name")
    @JsonbProperty(value = "display_name")
    @JsonProperty(value = "display_name")
    private String displayName;

    @XmlElement(name = "provider_guid")
    @JsonbProperty(value = "provider_guid")
    @JsonProperty(value = "provider_guid")
    private String providerGuid;

    @XmlElement(name = "type")
    @JsonbProperty(value = "type")
    @JsonProperty(value = "type")
    private String type;

    @XmlElement(name = "sub_type")
    @JsonbProperty(value = "sub_type")
    @JsonProperty(value = "sub_type")
    private String subType;

    @XmlElement(name = "is_deeplink_required")
    @JsonbProperty(value = "is_deeplink_required")
    @JsonProperty(value = "is_deeplink_required")
    private boolean isDeeplinkRequired;

    @XmlElement(name = "login_type")
    @JsonbProperty(value = "login_type")
    @JsonProperty(value = "login_type")
    private ProviderLoginType loginType;

    @XmlElement(name = "optional_params")
    @JsonbProperty(value = "optional_params")
    @JsonProperty(value = "optional_params")
    private List<String> optionalParams;

    @XmlElement(name = "mandatory_params")
    @JsonbProperty(value = "mandatory_params")
    @JsonProperty(value = "mandatory_params")
    private List<String> mandatoryParams;

    /**
     * Only optionalParams gets an empty list here; mandatoryParams stays null until its setter
     * runs. Jackson output from a fresh object therefore has optional_params: [] but no
     * mandatory_params key.
     */
    public ProviderMetadata() {
        optionalParams = new ArrayList<>();
    }

    /**
     * Sets every field except subType and isDeeplinkRequired, which stay null and false; a null
     * list argument becomes a new empty list.
     */
    public ProviderMetadata(String name, String displayName, String providerGuid, String type, ProviderLoginType loginType,
                            List<String> optionalParams, List<String> mandatoryParams) {
        super();
        this.name = name;
        this.displayName = displayName;
        this.providerGuid = providerGuid;
        this.type = type;
        this.loginType= loginType;
        this.optionalParams = optionalParams == null ? new ArrayList<>() : optionalParams;
        this.mandatoryParams = mandatoryParams == null ? new ArrayList<>() : mandatoryParams;
    }

    @JsonbProperty(value = "name")
    public String getName() {
        return name;
    }

    @JsonbProperty(value = "name")
    public void setName(String providerName) {
        this.name = providerName;
    }

    @JsonbProperty(value = "display_name")
    public String getDisplayName() {
        return displayName;
    }

    @JsonbProperty(value = "display_name")
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @JsonbProperty(value = "provider_guid")
    public String getProviderGuid() {
        return providerGuid;
    }

    @JsonbProperty(value = "provider_guid")
    public void setProviderGuid(String providerGuid) {
        this.providerGuid = providerGuid;
    }

    @JsonbProperty(value = "type")
    public String getType() {
        return type;
    }

    @JsonbProperty(value = "type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonbProperty(value = "sub_type")
    public String getSubType() {
        return subType;
    }

    @JsonbProperty(value = "sub_type")
    public void setSubType(String subType) {
        this.subType = subType;
    }

    /**
     * The is-prefixed getter and setter imply the Jackson name deeplinkRequired, which differs
     * from the field's name. The explicit JsonProperty renames them to is_deeplink_required so
     * they join the annotated field as one property.
     */
    @JsonbProperty(value = "is_deeplink_required")
    @JsonProperty(value = "is_deeplink_required")
    public boolean isDeeplinkRequired() {
        return isDeeplinkRequired;
    }

    @JsonbProperty(value = "is_deeplink_required")
    @JsonProperty(value = "is_deeplink_required")
    public void setDeeplinkRequired(boolean deeplinkRequired) {
        isDeeplinkRequired = deeplinkRequired;
    }

    /**
     * Jackson writes the enum through its JsonValue string, for example "saml" for SAML.
     */
    @JsonbProperty(value = "login_type")
    public ProviderLoginType getLoginType() {
        return loginType;
    }

    @JsonbProperty(value = "login_type")
    public void setLoginType(ProviderLoginType loginType) {
        this.loginType= loginType;
    }

    @JsonbProperty(value = "optional_params")
    public List<String> getOptionalParams() {
        return optionalParams;
    }

    /**
     * A null argument is swapped for a new empty list. When the reader uses this setter, a JSON
     * null for optional_params reads back as [].
     */
    @JsonbProperty(value = "optional_params")
    public void setOptionalParams(List<String> optionalParams) {
        this.optionalParams = optionalParams == null ? new ArrayList<>() : optionalParams;
    }

    @JsonbProperty(value = "mandatory_params")
    public List<String> getMandatoryParams() {
        return mandatoryParams;
    }

    /**
     * Same null-to-empty rule as setOptionalParams; calling it with null on a fresh object is one
     * way to make mandatoryParams an empty list instead of null.
     */
    @JsonbProperty(value = "mandatory_params")
    public void setMandatoryParams(List<String> mandatoryParams) {
        this.mandatoryParams = mandatoryParams == null ? new ArrayList<>() : mandatoryParams;
    }
}
