package com.wellato.mobilefabric.util;

import com.wellato.mobilefabric.fendenor.Logger;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

/**
 * The Class TypeConverter.
 */
public final class TypeConverter {

    /** The Constant LOGGER. */
    private static final Logger LOGGER = Logger.getLogger(TypeConverter.class);

    /**
     * Handles conversion between string and bytes.
     *
     * @param data             the data
     * @return the string
     */
    public static String toString(byte[] data) {
	// UTF-8 is fixed on both sides, so toBytes and this method round-trip regardless of the
	// platform default charset.
	return new String(data, StandardCharsets.UTF_8);
    }
    
    /**
     * To bytes.
     *
     * @param data             the data
     * @return the byte[]
     */
    public static byte[] toBytes(String data) {
	return data.getBytes(StandardCharsets.UTF_8);
    }
    
    /**
     * To type.
     *
     * @param valueToConvert             the value to convert
     * @param classToConvert             the class to convert
     * @param defaultValue             the default value
     * @return the object
     */
    public static Object toType(String valueToConvert, Class<?> classToConvert, Object defaultValue) {
	// Blank or null input, or a number that fails to parse, yields defaultValue.
	if (StringUtils.isNotBlank(valueToConvert)) {
	    try {
			return toType(valueToConvert, classToConvert);
		} catch (NumberFormatException e) {
		    LOGGER.W().warnLog(Logger.T, "Value {} is not valid for type {}", valueToConvert, classToConvert.getSimpleName(), e);
		}
	}
	return defaultValue;
    }
    
    /**
     * To type.
     *
     * @param valueToConvert             the value to convert
     * @param classToConvert             the class to convert
     * @return the object
     * @throws NumberFormatException the number format exception
     */
    public static Object toType(String valueToConvert, Class<?> classToConvert) throws NumberFormatException {
	if (isAnyClass(classToConvert, Boolean.class, boolean.class)) {
	    // Any text other than a case-insensitive "true" gives false.
	    return Boolean.parseBoolean(valueToConvert);
	} else if (isAnyClass(classToConvert, Byte.class, byte.class)) {
	    return Byte.parseByte(valueToConvert);
	} else if (isAnyClass(classToConvert, Character.class, char.class)) {
	    // Only the first character is kept: "abc" gives 'a'; an empty string throws
	    // StringIndexOutOfBoundsException.
	    return valueToConvert.charAt(0);
	} else if (isAnyClass(classToConvert, Short.class, short.class)) {
	    return Short.parseShort(valueToConvert);
	} else if (isAnyClass(classToConvert, Integer.class, int.class)) {
	    return Integer.parseInt(valueToConvert);
	} else if (isAnyClass(classToConvert, Long.class, long.class)) {
	    return Long.parseLong(valueToConvert);
	} else if (isAnyClass(classToConvert, Float.class, float.class)) {
	    return Float.parseFloat(valueToConvert);
	} else if (isAnyClass(classToConvert, Double.class, double.class)) {
	    return Double.parseDouble(valueToConvert);
	} else {
	    // Types without a case here, including String itself, get the input string unchanged.
	    return valueToConvert;
	}
    }
    
    /**
     * Instantiates a new type converter.
     */
    private TypeConverter() {
	
    }
    
    /**
     * Checks if is any class.
     *
     * @param classToCheck             the class to check
     * @param classToMatch             the class to match
     * @param classToMatch2             the class to match 2
     * @return true, if is any class
     */
    private static boolean isAnyClass(Class<?> classToCheck, Class<?> classToMatch, Class<?> classToMatch2) {
	// Identity comparison is enough because each Class object is unique per loader, and the
	// primitive and boxed classes are separate objects.
	return classToCheck == classToMatch || classToCheck == classToMatch2;
    }
}
