package com.wellato.mobilefabric.util;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONAware;
import org.json.simple.JSONValue;

/**
 * The Class JSONBuilder.
 */
public class JSONBuilder implements JSONAware {
    
    /** The map. */
    private final Map<String, Object> map = new LinkedHashMap<>();
    
    /**
     * Instantiates a new JSON builder.
     */
    protected JSONBuilder() {
	
    }
    
    /**
     * Creates the.
     *
     * @return the JSON builder
     */
    public static JSONBuilder create() {
	// Every call returns a separate builder with its own map.
	return new JSONBuilder();
    }
    
    /**
     * Creates the with.
     *
     * @param key             the key
     * @param value             the value
     * @return the JSON builder
     */
    public static JSONBuilder createWith(String key, Object value) {
	return JSONBuilder.create().add(key, value);
    }
    
    /**
     * Creates the with.
     *
     * @param key             the key
     * @param value             the value
     * @param key2             the key 2
     * @param value2             the value 2
     * @return the JSON builder
     */
    public static JSONBuilder createWith(String key, Object value, String key2, Object value2) {
	// Keys are added in argument order, and the insertion-ordered map keeps that order in the
	// output.
	return JSONBuilder.createWith(key, value).add(key2, value2);
    }
    
    /**
     * To JSON string.
     *
     * @param json             the json
     * @return the string
     */
    public static String toJSONString(Object json) {
	return JSONValue.toJSONString(json);
    }
    
    /**
     * Adds the.
     *
     * @param key             the key
     * @param value             the value
     * @return the JSON builder
     */
    public JSONBuilder add(String key, Object value) {
	// Null values are dropped rather than written as JSON null, and a repeated key replaces the
	// earlier value in its original position.
	if (value != null) {
	    map.put(key, value);
	}
	return this;
    }
    
    /**
     * Adds the list.
     *
     * @param key             the key
     * @param values             the values
     * @return the JSON builder
     */
    public JSONBuilder addList(String key, Object... values) {
	// With no values the key maps to an empty list; that list is never null, so the key is always
	// kept.
	return add(key, Arrays.asList(values));
    }
    
    /**
     * As map.
     *
     * @return the map
     */
    public Map<String, Object> asMap() {
	// The live backing map is returned, so changes through it alter this builder's output.
	return map;
    }
    
    /**
     * To string.
     *
     * @return the string
     */
    @Override
    public String toString() {
	return toJSONString();
    }
    
    /**
     * To JSON string.
     *
     * @return the string
     */
    @Override
    public String toJSONString() {
	return JSONValue.toJSONString(map);
    }
}
