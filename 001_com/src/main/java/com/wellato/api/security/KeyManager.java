package com.wellato.api.security;

import com.wellato.api.auth.exceptions.EncryptionDecryptionException;

import java.util.Map;

/**
 * Contract for tagged string encryption. Encrypted strings begin with getEncTag(). In
 * BasicKeyManager, decrypt returns values lacking the tag unchanged.
 */
public interface KeyManager {

	/**
	 * 
	 * Encrypts a string.
	 * 
	 * @param value
	 * @return
	 */
	public String encrypt(String value) throws EncryptionDecryptionException;

	/**
	 * 
	 * Decrypts an encrypted string.
	 * 
	 * @param encryptedValue
	 * @return
	 */
	public String decrypt(String encryptedValue)
			throws EncryptionDecryptionException;

	/**
	 * 
	 * Metadata used to encrypt the strings.
	 * 
	 * @return
	 */
	public Map<String, Object> getMetadata();

	/**
	 * 
	 * Encryption tag is used to identify if a value to be decrypted is
	 * encrypted or not. If String to decrypt starts with this tag, then value
	 * is encrypted.
	 * 
	 * 
	 * @return
	 */
	public String getEncTag();

}
