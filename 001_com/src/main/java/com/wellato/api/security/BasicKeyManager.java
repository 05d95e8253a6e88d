/*
 * Base for key managers that encrypt and decrypt with a symmetric key derived from a metadata map.
 * The constructor builds a CryptoUtils from the map, so the key is derived once and invalid
 * metadata fails at construction. String encryption puts the encryption tag in front of
 * CryptoUtils' hex output, and string decryption strips it again. The byte-array variants skip the
 * tag and go straight to CryptoUtils.
 */
package com.wellato.api.security;

import com.wellato.api.auth.exceptions.EncryptionDecryptionException;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.Map;

public abstract class BasicKeyManager implements KeyManager {

	private static final Logger LOGGER = Logger
			.getLogger(BasicKeyManager.class);
	/**
	 * Wall-clock milliseconds taken at construction, exposed through getCreatedAt.
	 */
	private final long createdAt;
	private final String encTag;
	private final Map<String, Object> meta;
	private CryptoUtils cryptoUtils;

	protected BasicKeyManager(Map<String, Object> meta, String encTag)
			throws EncryptionDecryptionException {
		this.createdAt = System.currentTimeMillis();
		this.meta = meta;
		this.encTag = encTag;
		cryptoUtils = new CryptoUtils(meta);

	}

	@Override
	public String encrypt(String valueToEnc)
			throws EncryptionDecryptionException {
		// With tag "T" and hex ciphertext "0a1b", the returned value is "T0a1b", which decrypt
		// recognises by its prefix.
		return encTag.concat(cryptoUtils.encrypt(valueToEnc));
	}

	/**
	 * @param valueToEnc
	 * @return
	 * @throws EncryptionDecryptionException
	 */
	public byte[] encrypt(byte[] valueToEnc) throws EncryptionDecryptionException {
		return cryptoUtils.encrypt(valueToEnc);
	}

	@Override
	public String decrypt(String encryptedValue)
			throws EncryptionDecryptionException {

		LOGGER.D().debugLog(Logger.T, "Inside decrypt");

		// In case the meta have known tag and value starts with tag then delete
		// tag before decrypt
		if (!encryptedValue.startsWith(encTag)) {
			// A value without the tag is treated as never encrypted and is returned unchanged, so
			// plain values pass through decrypt as they are.
			return encryptedValue;
		}
		final String encryptedActualVal = encryptedValue.substring(encTag
				.length());

		return cryptoUtils.decrypt(encryptedActualVal);
	}

	public byte[] decrypt(byte[] encryptedValue)
			throws EncryptionDecryptionException {
		return cryptoUtils.decrypt(encryptedValue);
	}

	@Override
	public Map<String, Object> getMetadata() {
		return meta;
	}

	@Override
	public String getEncTag() {
		return encTag;
	}

	public long getCreatedAt() {
		return createdAt;
	}

}
