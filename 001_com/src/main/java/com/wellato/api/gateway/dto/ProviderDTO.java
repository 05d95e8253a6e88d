/*
 * Jackson reads each provider entry into this bean. Unknown JSON fields are skipped, and null
 * fields are left out when the bean is written.
 */
package com.wellato.api.gateway.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An identity provider as the providers list gives it.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProviderDTO {

    @JsonProperty("name")
    private String name;

    @JsonProperty("type")
    private ProviderType type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ProviderType getType() {
        return type;
    }

    public void setType(ProviderType type) {
        this.type = type;
    }
}
