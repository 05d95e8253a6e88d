package com.wellato.api.gateway.dto;

/**
 * Provider fields the providers list can be filtered by; toString gives the field name.
 */
public enum FilterProvidersBy {
    /**
     * "type" is the same field that ProviderDTO reads as its JSON property "type".
     */
    PROVIDERTYPE("type");

    private final String field;

    FilterProvidersBy(String field) {
        this.field = field;
    }

    @Override
    public String toString() {
        return field;
    }
}
