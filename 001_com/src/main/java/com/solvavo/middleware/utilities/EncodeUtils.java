package com.solvavo.middleware.utilities;

import com.wellato.mobilefabric.fendenor.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

/**
 * Common Convenient methods to get / convert charset and to encode and decode key to UTF-8 encoding.
 */
public final class EncodeUtils {


    private static final Logger LOGGER = Logger.getLogger(EncodeUtils.class);

    private EncodeUtils() {}

    /**
     * For the given Object encoding property, if it is either blank or not supported, the default encoding (UTF-8) is returned
     * @param encodingProperty the Object to convert to charset name
     * @return StandardCharsets.UTF_8.name()
     */
    public static String getEncodingOrDefault( Object encodingProperty ) {

        if( encodingProperty instanceof String ) {

            String encoding = (String) encodingProperty;
            if( StringUtils.isNotBlank( encoding ) ) {
                try {
                    // Throws for names the JVM does not support or that are illegal; in either
                    // case UTF-8 is used instead.
                    Charset.forName( encoding );
                    // The name is returned as it was given, not in the charset's canonical form.
                    return encoding;
                } catch( Exception e ) {
                    LOGGER.W().warnLog( Logger.T, "Error while converting to charset from string {}", encoding );
                    LOGGER.W().warnLog( Logger.T, "{}", e );
                }
            }
        }
        // Non-String inputs, null included, fall back to UTF-8.
        return StandardCharsets.UTF_8.name();
    }

    /**
     * Helper function to get the bytes of a string using the utf-8 encoding.
     * @param str the string for which we want bytes
     * @return the bytes of the string
     */
    public static byte[] getBytes( String str ) {

        if( str != null ) {
            return str.getBytes( StandardCharsets.UTF_8 );
        } else
            return null;
    }

    /**
     * This method returns the encoded value using UTF-8 charset if it is supported, else
     * it uses the platform default charset to perform the encoding.
     *
     * @param value key which should be encoded
     * @return the encoded key
     */
    public static String encode(String value) {

        String encodedValue = null;
        try {
            // UTF-8 is always supported by the JVM, so the fallback branch is not expected to run
            // in practice.
            encodedValue = URLEncoder.encode(value, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            LOGGER.E().errorLog(Logger.T, "Exception while encoding the key with UTF-8 charset, performing " +
                    "encoding on platform default encoding.", e);
            encodedValue = URLEncoder.encode(value);
        }

        return encodedValue;
    }

    /**
     * This method returns the decoded value using UTF-8 charset if it is supported, else
     * it uses the platform default charset to perform the decoding.
     *
     * @param value key which should be decoded
     * @return the decoded key
     */
    public static String decode(String value) {

        String decodedValue = null;
        try {
            // Plus signs decode to spaces and a malformed percent escape throws
            // IllegalArgumentException, which is not caught here.
            decodedValue = URLDecoder.decode(value, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            LOGGER.E().errorLog(Logger.T, "Exception while decoding the key with UTF-8 charset, performing " +
                    "decoding on platform default encoding.", e);
            decodedValue = URLDecoder.decode(value);
        }

        return decodedValue;
    }


}
