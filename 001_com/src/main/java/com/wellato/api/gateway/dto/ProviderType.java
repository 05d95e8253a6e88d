package com.wellato.api.gateway.dto;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Kinds of identity providers; toString gives the name the identity service uses.
 */
public enum ProviderType {
    USER_STORE("userstore"),
    OAUTH2("oauth2"),
    SAML("saml"),
    ACTIVE_DIRECTORY("activedirectory"),
    OPEN_LDAP("openldap"),
    CUSTOM("custom");

    private final String type;

    ProviderType(String type) {
        this.type = type;
    }

    @Override
    @JsonValue
    public String toString() {
        return type;
    }
}
