package com.wellato.mobilefabric.util;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;

import java.util.HashMap;

import org.json.simple.JSONObject;

/**
 * The Class JSONReaderObject.
 */
public class JSONReaderObject extends HashMap<String, Object> {

    private static final long serialVersionUID = -1862039316965749508L;

    /**
     * Parses the JSON string to JSON Reader object.
     *
     * @param json             the json
     * @return the JSON reader object
     * @throws MobileFabricRuntimeException the mobile fabric runtime exception
     */
    public static JSONReaderObject parse(String json) throws MobileFabricRuntimeException {
        // The cast throws ClassCastException when the parsed root is not a JSONReaderObject, for
        // example a top-level array.
        return (JSONReaderObject) JSONReader.parse(json);
    }

    /**
     * Gets the string.
     *
     * @param key             the key
     * @return the string
     */
    public String getString(String key) {
        // A missing key gives null; a value of another type throws ClassCastException instead of
        // being converted.
        return (String) get(key);
    }

    /**
     * Gets the boolean.
     *
     * @param key             the key
     * @return the boolean
     */
    public boolean getBoolean(String key) {
        // Conversion of missing or non-boolean values is left to JSONReader.toBoolean.
        return JSONReader.toBoolean(get(key));
    }

    /**
     * Gets the int.
     *
     * @param key             the key
     * @return the int
     */
    public int getInt(String key) {
        return JSONReader.toInt(get(key));
    }

    /**
     * Gets the object.
     *
     * @param key             the key
     * @return the object
     */
    public JSONReaderObject getObject(String key) {
        // Nested objects must have been built as JSONReaderObject for this cast to succeed.
        return (JSONReaderObject) get(key);
    }

    /**
     * Gets the array.
     *
     * @param key             the key
     * @return the array
     */
    public JSONReaderArray getArray(String key) {
        return (JSONReaderArray) get(key);
    }
    
    @Override
    public String toString() {
	// Serialised with json-simple so that printing gives JSON text, not HashMap notation.
	return JSONObject.toJSONString(this);
    }
}
