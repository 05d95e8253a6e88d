/*
 * Tests CryptoUtils encryption driven by a meta map holding a key, an algorithm, a key size and a
 * hash algorithm. It also tests a BasicKeyManager subclass that marks its ciphertext with a
 * prefix. The meta helper builds that map, so each refusal case can change a single entry.
 */
package com.wellato.api.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.api.auth.exceptions.EncryptionDecryptionException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CryptoUtilsTest {

    /** A key manager of the application's own, as BasicKeyManager is meant to be used. */
    static class AppKeyManager extends BasicKeyManager {
        /**
         * ENC: is the prefix that marks values this manager encrypted.
         */
        AppKeyManager(Map<String, Object> meta) throws EncryptionDecryptionException {
            super(meta, "ENC:");
        }
    }

    private static Map<String, Object> meta(String key, String alg, Object keySize, String hashAlg) {
        Map<String, Object> meta = new HashMap<>();
        meta.put("key", key);
        meta.put("alg", alg);
        meta.put("key_size", keySize);
        meta.put("hash_alg", hashAlg);
        return meta;
    }

    @Test
    void encryptsAndDecryptsWithTheMetaKey() throws Exception {
        CryptoUtils aes = new CryptoUtils(meta("s3cret", "AES", 256, "SHA-256"));
        String encrypted = aes.encrypt("account 42");
        // Ciphertext comes out as lowercase hex.
        assertTrue(encrypted.matches("[0-9a-f]+"), encrypted);
        assertEquals("account 42", aes.decrypt(encrypted));
        // A different key gives different ciphertext for the same text.
        assertNotEquals(encrypted, new CryptoUtils(meta("other", "AES", 256, "SHA-256")).encrypt("account 42"));
        // Input that does not decrypt under this key is refused with
        // EncryptionDecryptionException.
        assertThrows(EncryptionDecryptionException.class, () -> aes.decrypt("abc"));

        // Key size and hash algorithm are null here, and construction still succeeds.
        AppKeyManager keys = new AppKeyManager(meta("s3cret", "AES", null, null));
        String tagged = keys.encrypt("pin");
        assertTrue(tagged.startsWith("ENC:"));
        assertEquals("pin", keys.decrypt(tagged));
        // A value without the prefix is returned unchanged.
        assertEquals("plain", keys.decrypt("plain"));
        byte[] bytes = "bytes".getBytes(StandardCharsets.UTF_8);
        // Byte arrays make the same round trip.
        assertArrayEquals(bytes, keys.decrypt(keys.encrypt(bytes)));
    }

    @Test
    void refusesBadMeta() {
        // Each case breaks one entry: an empty key, a missing algorithm, an unknown algorithm, an
        // unknown hash algorithm, and SHA-1 with a key size of 256.
        assertThrows(EncryptionDecryptionException.class, () -> new CryptoUtils(meta("", "AES", 128, "SHA-1")));
        assertThrows(EncryptionDecryptionException.class, () -> new CryptoUtils(meta("k", null, 128, "SHA-1")));
        assertThrows(EncryptionDecryptionException.class, () -> new CryptoUtils(meta("k", "NOPE", 128, "SHA-1")));
        assertThrows(EncryptionDecryptionException.class, () -> new CryptoUtils(meta("k", "AES", 128, "NOPE-1")));
        assertThrows(EncryptionDecryptionException.class, () -> new CryptoUtils(meta("k", "AES", 256, "SHA-1")));
    }
}
