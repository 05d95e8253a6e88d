package com.wellato.api.gateway.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

/**
 * Reads DTOs from the JSON answers of the identity services; fields the DTO does not know are
 * ignored.
 */
public final class JsonUtils {

    /**
     * Shared by all threads; ObjectMapper may be used concurrently once configured, so it must not
     * be reconfigured after this.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtils() {
    }

    public static <T> T extractDTOFromJsonString(String json, Class<T> dtoClass) throws IOException {
        return MAPPER.readValue(json, dtoClass);
    }

    public static <T> List<T> extractDTOListFromJsonString(String json, Class<T> dtoClass) throws IOException {
        // The collection type keeps the element class, so elements come back as T and not as maps.
        return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, dtoClass));
    }
}
