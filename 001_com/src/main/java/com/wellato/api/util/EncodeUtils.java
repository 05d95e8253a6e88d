/*
 * Thin wrappers over java.util.Base64. Plain encoding uses the standard alphabet with padding; the
 * Url methods use the URL-safe alphabet without padding, as JWT segments need.
 */
package com.wellato.api.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 (keys, basic auth headers) and unpadded Base64URL (JWT parts) conversions; text is
 * UTF-8. Decoding malformed input throws IllegalArgumentException.
 */
public final class EncodeUtils {

    private EncodeUtils() {
    }

    public static byte[] encodeToBase64(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    public static String encodeToBase64String(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * The basic decoder rejects the URL-safe characters '-' and '_', so JWT parts must go through
     * decodeBase64Url.
     */
    public static byte[] decodeBase64(String encoded) {
        return Base64.getDecoder().decode(encoded);
    }

    public static byte[] decodeBase64(byte[] encoded) {
        return Base64.getDecoder().decode(encoded);
    }

    public static String decodeBase64ToString(String encoded) {
        // The decoded bytes are read as UTF-8, and invalid sequences become replacement characters
        // rather than failing.
        return new String(decodeBase64(encoded), StandardCharsets.UTF_8);
    }

    public static String encodeURLToBase64String(String text) {
        return encodeURLToBase64String(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String encodeURLToBase64String(byte[] data) {
        // Padding is dropped, so 5 bytes give 7 characters instead of 8 ending in "=".
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    /**
     * Accepts the input with or without padding.
     */
    public static byte[] decodeBase64Url(String encoded) {
        return Base64.getUrlDecoder().decode(encoded);
    }

    public static String decodeBase64UrlToString(String encoded) {
        return new String(decodeBase64Url(encoded), StandardCharsets.UTF_8);
    }
}
