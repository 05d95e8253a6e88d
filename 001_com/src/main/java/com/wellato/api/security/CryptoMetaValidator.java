package com.wellato.api.security;

import com.wellato.api.auth.exceptions.EncryptionDecryptionException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks crypto settings before a secret key is made from them: a key text, a cipher this JVM has,
 * and a key size in whole bytes that the hash of the key text is long enough to give.
 */
class CryptoMetaValidator {

    void validate(CryptoMeta cryptoMeta) throws EncryptionDecryptionException, NoSuchAlgorithmException {
        if (StringUtils.isBlank(cryptoMeta.getKey())) {
            throw invalid("key is null or empty");
        }
        if (StringUtils.isBlank(cryptoMeta.getAlgorithm())) {
            throw invalid("algorithm is null or empty");
        }
        try {
            // Only checks that this JVM can create the cipher; the instance is discarded.
            Cipher.getInstance(cryptoMeta.getAlgorithm());
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new EncryptionDecryptionException(e);
        }
        // Digest length in bits, e.g. SHA-256 gives 32 * 8 = 256; an unknown hashing algorithm
        // throws NoSuchAlgorithmException.
        int hashBits = MessageDigest.getInstance(cryptoMeta.getHashingAlgorithm()).getDigestLength() * Byte.SIZE;
        int keySize = cryptoMeta.getKeySize();
        // With SHA-256, key sizes 128, 192 and 256 pass, while 0, 100 and 512 fail.
        if (keySize <= 0 || keySize % Byte.SIZE != 0 || keySize > hashBits) {
            throw invalid("key size " + keySize + " must be a positive multiple of 8 of at most " + hashBits);
        }
    }

    private static EncryptionDecryptionException invalid(String message) {
        return new EncryptionDecryptionException(new IllegalArgumentException(message));
    }
}
