/*
 * Performs symmetric encryption and decryption with the key and algorithm held in a CryptoMeta,
 * and supplies hex and digest helpers. Strings are encoded with ServiceConstants.ENCODING,
 * encrypted, and written as lower-case hex. Decryption reverses those steps, so a string
 * round-trips only through the String pair of methods. Every encryption or decryption failure,
 * including malformed hex, is wrapped in EncryptionDecryptionException.
 */
package com.wellato.api.security;

import com.wellato.api.auth.exceptions.EncryptionDecryptionException;
import com.wellato.api.auth.exceptions.IntegrityException;
import com.wellato.api.common.ServiceConstants;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class CryptoUtils {

    private CryptoMeta cryptoMeta;

    /**
     * The key is derived here once, so a bad setting surfaces at construction rather than on first
     * use.
     */
    public CryptoUtils(Map<String, Object> meta) throws EncryptionDecryptionException {
        try {
            cryptoMeta = new CryptoMeta(meta);
            cryptoMeta.validateAndGenerateSecretKey();
        } catch (Exception ex) {
            throw new EncryptionDecryptionException(ex);
        }
    }

    public String encrypt(String valueToEnc) throws EncryptionDecryptionException {
        try {
            return toHex(encrypt(valueToEnc.getBytes(ServiceConstants.ENCODING)));
        } catch (Exception ex) {
            throw new EncryptionDecryptionException(ex);
        }
    }

    public byte[] encrypt(byte[] valueToEnc) throws EncryptionDecryptionException {
        try {
            // A new Cipher is obtained and initialised on every call, so no cipher state is
            // carried from one call to the next.
            Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
            return cipher.doFinal(valueToEnc);
        } catch (Exception ex) {
            throw new EncryptionDecryptionException(ex);
        }
    }

    public String decrypt(String encryptedValue) throws EncryptionDecryptionException {

        try {
            // Non-hex characters make Integer.parseInt in fromHex throw NumberFormatException,
            // which is wrapped here together with the odd-length error.
            return new String(decrypt(fromHex(encryptedValue)), ServiceConstants.ENCODING);
        } catch (Exception ex) {
            throw new EncryptionDecryptionException(ex);
        }
    }

    public byte[] decrypt(byte[] encryptedValue) throws EncryptionDecryptionException {
        try {
            Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
            return cipher.doFinal(encryptedValue);
        } catch (Exception ex) {
            throw new EncryptionDecryptionException(ex);
        }
    }
    
    /**
     * Null is rejected before encoding, so the caller gets an IntegrityException rather than a
     * NullPointerException.
     */
    public static byte[] calculateDigest(String message, String algorithm) throws NoSuchAlgorithmException, IntegrityException {
        if (message == null) {
            throw new IntegrityException("Message is null");
        }
    	return calculateDigest(message.getBytes(ServiceConstants.ENCODING), algorithm);
    }

    private static byte[] calculateDigest(byte[] message, String algorithm) throws NoSuchAlgorithmException, IntegrityException {
        if (message == null) {
            throw new IntegrityException("Message is null");
        }
    	MessageDigest md = MessageDigest.getInstance(algorithm);
        md.update(message);
        return md.digest();
    }

    /**
     * Converts a byte array into String in upper-case hex
     * 
     * @param bytes
     * @return
     */
    public static String toHexUpper(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // %02X on a byte prints the unsigned value in two digits, so byte -1 becomes "FF" and
            // 10 becomes "0A".
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }

    private Cipher getCipher(int mode)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        SecretKey secretKey = cryptoMeta.getSecretKey();
        Cipher c = Cipher.getInstance(cryptoMeta.getAlgorithm());
        c.init(mode, secretKey);
        return c;
    }

    private static byte[] fromHex(String hex) throws EncryptionDecryptionException {
        final int hexLen = hex.length();
        // Each byte takes two hex digits, so an odd length cannot be decoded: "abc" is rejected,
        // while "0aff" gives the bytes 10 and -1.
        if (hexLen % 2 != 0) {
            throw new EncryptionDecryptionException(
                    new IllegalArgumentException("Encrypted Value length should be multiple of 2"));
        }
        final int hexBase = 16;
        byte[] binary = new byte[hexLen / 2];
        for (int i = 0; i < binary.length; i++) {
            int j = 2 * i;
            // parseInt returns 0 to 255, and the cast wraps values above 127, so "ff" becomes -1
            // and matches what toHex produced.
            binary[i] = (byte) Integer.parseInt(hex.substring(j, j + 2), hexBase);
        }
        return binary;
    }

    private static String toHex(byte[] array) {
        final StringBuilder builder = new StringBuilder();
        for (byte b : array) {
            // Lower-case counterpart of toHexUpper, so the output of encrypt(String) is always
            // lower case.
            builder.append(String.format("%02x", b));
        }

        return builder.toString();
    }

}
