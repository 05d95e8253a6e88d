package com.ixnonix.core.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

/**
 * JSON helpers of the DBP layer.
 */
public final class JSONUtils {

	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	private JSONUtils() {
	}

	/**
	 * Parses a JSON array into a list of the given element type, e.g. "[\"A\",\"B\"]" with String.
	 */
	public static <T> List<T> parseAsList(String json, Class<T> elementType) throws IOException {
		return OBJECT_MAPPER.readValue(json, OBJECT_MAPPER.getTypeFactory().constructCollectionType(List.class, elementType));
	}
}
