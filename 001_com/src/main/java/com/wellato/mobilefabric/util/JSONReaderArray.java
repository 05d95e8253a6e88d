package com.wellato.mobilefabric.util;

import java.util.ArrayList;

import org.json.simple.JSONArray;

/**
 * The Class JSONReaderArray: a parsed JSON array (see {@link JSONReader}).
 */
public class JSONReaderArray extends ArrayList<Object> {

    private static final long serialVersionUID = 4720458915386101592L;

    /**
     * Gets the string.
     *
     * @param index             the index
     * @return the string
     */
    public String getString(int index) {
        // Throws ClassCastException when the element is not a String. A null element gives null.
        return (String) get(index);
    }

    @Override
    public String toString() {
        // Writes the array back as JSON text, e.g. ["a",1], where the ArrayList form would be [a,
        // 1].
        return JSONArray.toJSONString(this);
    }
}
