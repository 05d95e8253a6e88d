package com.wellato.mobilefabric.util;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;

import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The Class JSONReader: parses JSON text into {@link JSONReaderObject} and {@link JSONReaderArray}
 * containers.
 */
public final class JSONReader {

    /**
     * Makes the parser build JSONReaderObject and JSONReaderArray instead of its own default maps
     * and lists, so nested objects and arrays come back as these types at every depth.
     */
    private static final ContainerFactory CONTAINER_FACTORY = new ContainerFactory() {
        @Override
        public Map createObjectContainer() {
            return new JSONReaderObject();
        }

        // The spelling matches the json-simple ContainerFactory method, so a renamed method would
        // no longer override it.
        @Override
        public List creatArrayContainer() {
            return new JSONReaderArray();
        }
    };

    private JSONReader() {
    }

    /**
     * Parses the JSON string.
     *
     * @param json             the json
     * @return a JSONReaderObject, a JSONReaderArray or a plain value
     * @throws MobileFabricRuntimeException when the text is not valid JSON
     */
    public static Object parse(String json) throws MobileFabricRuntimeException {
        try {
            return new JSONParser().parse(json, CONTAINER_FACTORY);
        }
        catch (ParseException e) {
            // Keeps the ParseException as the cause so the position of the bad character is still
            // available.
            throw new MobileFabricRuntimeException("Invalid JSON: " + e, e);
        }
    }

    /**
     * A Boolean as is, a String by its text; anything else, a missing value too, is false.
     */
    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Boolean.parseBoolean ignores case: "TRUE" gives true, while "yes", "1" or a number give
        // false.
        return value instanceof String && Boolean.parseBoolean((String) value);
    }

    /**
     * A Number by its int value, a String by parsing it; a missing value is 0.
     */
    public static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        // A String that is not a whole number, such as "4.5" or "", throws NumberFormatException.
        // A Double is truncated, so 2.9 gives 2.
        return value == null ? 0 : Integer.parseInt(value.toString());
    }
}
