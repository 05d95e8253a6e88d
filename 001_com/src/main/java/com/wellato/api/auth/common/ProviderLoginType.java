/*
 * Lists the login styles a provider can use, each tied to a lowercase wire value. JAXB maps
 * constants by XmlEnumValue, and toString, marked JsonValue, gives Jackson the same string, for
 * example OAUTH2 as "oauth2".
 */
package com.wellato.api.auth.common;

import com.fasterxml.jackson.annotation.JsonValue;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "login_type")
@XmlEnum
public enum ProviderLoginType {
    @XmlEnumValue("basic")
    BASIC("basic"),

    @XmlEnumValue("oauth2")
    OAUTH2("oauth2"),

    @XmlEnumValue("saml")
    SAML("saml"),

    @XmlEnumValue("custom")
    CUSTOM("custom"),

    @XmlEnumValue("none")
    NONE("none");

    private String type;

    ProviderLoginType(String type) {
        this.type = type;
    }

    @Override
    @JsonValue
    public String toString() {
        return type;
    }
}
