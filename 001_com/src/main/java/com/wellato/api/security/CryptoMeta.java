/*
 * Reads encryption settings from a metadata map and turns them into a secret key. The constructor
 * only copies the settings and fills in defaults: "key", "alg", "key_size" defaulting to 128 bits,
 * and "hash_alg" defaulting to SHA-1. validateAndGenerateSecretKey must be called afterwards to
 * run the validator and derive the key; getSecretKey returns null until then.
 */
package com.wellato.api.security;

import com.wellato.api.auth.exceptions.EncryptionDecryptionException;
import com.wellato.api.common.ServiceConstants;
import com.wellato.mobilefabric.fendenor.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

class CryptoMeta {
	private static final Logger LOGGER = Logger.getLogger(CryptoMeta.class);

	static final int DEFAULT_KEY_SIZE = 128;
	private String key;
	private String algorithm;
	private String hashingAlgorithm;
	private int keySize;
	private SecretKey secretKey;
	private CryptoMetaValidator validator = new CryptoMetaValidator();

	CryptoMeta(Map<String, Object> meta) {
		this.key = (String) meta.get("key");
		this.algorithm = (String) meta.get("alg");

		if (meta.get("key_size") != null) {
			try {
				// Only an Integer value is accepted. Any other type, such as the String "256",
				// throws ClassCastException, is logged as an error, and falls back to 128.
				this.keySize = (Integer) meta.get("key_size");
			} catch (ClassCastException ex) {
				LOGGER.E().errorLog(Logger.T, "Invalid KeySize provided: {}", meta.get("key_size"));
				this.keySize = DEFAULT_KEY_SIZE;
			}
		} else {
			this.keySize = DEFAULT_KEY_SIZE;
		}

		// $TODO:Check for valid hashAlgo before use
		String hashAlgorithm = (String) meta.get("hash_alg");

		if (hashAlgorithm == null) {
			hashAlgorithm = "SHA-1";
		}

		this.hashingAlgorithm = hashAlgorithm;
	}
	
	void validateAndGenerateSecretKey() throws EncryptionDecryptionException, NoSuchAlgorithmException {
		validator.validate(this);
		// The validator runs first, so the key is derived only from settings that passed it.
		secretKey = getSecretKey(this);
	}

	String getKey() {
		return key;
	}

	String getAlgorithm() {
		return algorithm;
	}

	String getHashingAlgorithm() {
		return hashingAlgorithm;
	}

	int getKeySize() {
		return keySize;
	}

	SecretKey getSecretKey() {
		return secretKey;
	}

	private static SecretKey getSecretKey(CryptoMeta cryptoMeta) throws NoSuchAlgorithmException {
		final int sizeOfByte = Byte.SIZE;
		// Key length in bytes, so the default of 128 bits gives 16.
		final int size = cryptoMeta.getKeySize() / sizeOfByte;
		byte[] key = cryptoMeta.getKey().getBytes(ServiceConstants.ENCODING);
		MessageDigest sha = MessageDigest.getInstance(cryptoMeta.getHashingAlgorithm());
		// The key string is hashed and the digest is cut to size. With the defaults, the 20-byte
		// SHA-1 digest is truncated to its first 16 bytes.
		key = sha.digest(key);
		key = Arrays.copyOf(key, size); // use only the first keySize bits
		return new SecretKeySpec(key, cryptoMeta.getAlgorithm());

	}

}
