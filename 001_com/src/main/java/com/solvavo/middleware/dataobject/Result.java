package com.solvavo.middleware.dataobject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The result of a service: named, typed parameters.
 */
public class Result {

	/**
	 * Both maps share keys and insertion order, because addParam always writes both.
	 */
	private final Map<String, String> paramValues = new LinkedHashMap<>();
	private final Map<String, String> paramTypes = new LinkedHashMap<>();

	/**
	 * Adds the parameter, replacing one of the same name.
	 */
	public void addParam(String name, String value, String type) {
		paramValues.put(name, value);
		paramTypes.put(name, type);
	}

	/**
	 * True even when the value added under this name was null.
	 */
	public boolean hasParamByName(String name) {
		return paramValues.containsKey(name);
	}

	/**
	 * Null when the parameter is absent.
	 */
	public String getParamValueByName(String name) {
		return paramValues.get(name);
	}
}
