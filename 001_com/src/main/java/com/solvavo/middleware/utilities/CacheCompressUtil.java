package com.solvavo.middleware.utilities;

import java.util.Map;

/**
 * Decides which result cache values are stored compressed.
 */
public final class CacheCompressUtil {

    private CacheCompressUtil() {}

    /**
     * Compression applies to the value types the fabric cache has a handler for: a non-empty String,
     * a non-empty byte[] and a Map. Empty values stay plain, as compressing them yields no bytes to
     * read back; any other value is stored as it is.
     * @param value the value about to be cached
     * @return true when the value is to be stored compressed
     */
    public static boolean isCompressionRequired( Object value ) {

        if( value instanceof String ) {
            return !( (String) value ).isEmpty();
        }
        // Example: new byte[0] returns false and new byte[]{1} returns true.
        if( value instanceof byte[] ) {
            return ( (byte[]) value ).length > 0;
        }
        // A null value is no Map, so it stays plain, like every other type.
        return value instanceof Map;
    }
}
