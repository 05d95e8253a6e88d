/*
 * Static helpers for tenant token-signing keys, plus a few URI, regex and metadata utilities.
 * generateTokenSigningKeyPair chooses RSA at 2048 bits or DSA at 1024 bits and has getKeyPair
 * create the pair. It Base64-encodes both keys and derives a URL-safe MD5 hash of the tenant name
 * and public key through makePublicKeyHash and encodeUrlSafe. getPrivateKey turns the Base64
 * PKCS#8 text back into a key. getAlgorithm reads the algorithm from JSON metadata and falls back
 * to a default when parsing fails.
 */
package com.wellato.api.util;

import com.wellato.api.auth.manage.exceptions.InvalidInputException;
import com.wellato.api.common.AlgorithmType;
import com.wellato.api.common.TokenConstants;
import com.wellato.api.security.KonyJWTTokenSigningKeyInfo;
import com.wellato.mobilefabric.fendenor.Logger;

import flexjson.JSONDeserializer;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AuthUtils {

	private static final Logger LOGGER = Logger.getLogger(AuthUtils.class);

	/**
	 * Returns the first dot-separated label of the host, so "acme.example.com" gives "acme" and a
	 * host without dots is returned whole; a URI with no host makes getHost return null and the
	 * split throw NullPointerException.
	 */
	public static String getTenantId(URI uri) {
		return uri.getHost().split("\\.")[0];
	}

	/**
	 * Missing, blank or "dsa" (any case) under "alg" selects DSA, and any other text selects RSA,
	 * so {"alg":"RS256"} gives RSA and {} gives DSA; a non-string "alg" fails the cast with
	 * ClassCastException.
	 */
	public static AlgorithmType getAlgorithmTypeFromMetadata(String metadata){
		JSONDeserializer<Map<String, Object>> deserializer = new JSONDeserializer<>();
		Map<String, Object> metadataMap = deserializer.deserialize(metadata);
		String algorithmStr = (String) metadataMap.get("alg");
		AlgorithmType algo = AlgorithmType.RSA;
		if(CommonUtils.isNullOrBlank(algorithmStr) || algorithmStr.equalsIgnoreCase(AlgorithmType.DSA.name())) {
			algo = AlgorithmType.DSA;
		}
		return algo;
	}

	/**
	 * The pattern is compiled on every call, and find() matches anywhere in the string, so "abc"
	 * matches "xabcx"; a malformed pattern throws PatternSyntaxException.
	 */
	public static boolean matchPattern(final String patternStr, final String strToMatch) {
		final Pattern pattern = Pattern.compile(patternStr);
		final Matcher matcher = pattern.matcher(strToMatch);
		return matcher.find();
	}

	/**
	 * algo.toString() is passed as the JCA algorithm name; an unknown name becomes
	 * InvalidInputException, while an unsupported key length is thrown unchecked by initialize.
	 */
	public static KeyPair getKeyPair(final AlgorithmType algo, final int keyLength) throws InvalidInputException {

		KeyPair keyPair = null;

		try {
			final KeyPairGenerator keyGen = KeyPairGenerator.getInstance(algo.toString());
			keyGen.initialize(keyLength);
			keyPair = keyGen.genKeyPair();
		} catch (final NoSuchAlgorithmException e) {
			throw new InvalidInputException(e.getMessage());
		}
		return keyPair;
	}

	/**
	 * Digests the UTF-8 bytes of "acsName:publicKeyOrCert" into a 16-byte MD5 value and
	 * Base64-encodes it with the URL-safe substitutions, so the same name and key text always give
	 * the same hash.
	 */
	public static String makePublicKeyHash(String acsName, String publicKeyOrCert) throws InvalidInputException {

		MessageDigest md;
		String publicKeyHash = null;

		try {
			byte[] bytesOfMessage = (acsName + ":" + publicKeyOrCert).getBytes(StandardCharsets.UTF_8);
			md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(bytesOfMessage);
			publicKeyHash = new String(encodeUrlSafe(digest));
		} catch (NoSuchAlgorithmException e) {
			throw new InvalidInputException(e.getMessage());
		}
		return publicKeyHash;
	}


	/**
	 * Base64-encodes the data and replaces '+' with '-' and '/' with '_' so
	 * the result is URL safe.
	 */
	static byte[] encodeUrlSafe(final byte[] data) {
		byte[] encode = EncodeUtils.encodeToBase64(data);
		// Substitutes in place on the encoded array; '=' padding is left untouched.
		for (int i = 0; i < encode.length; i++) {
			if (encode[i] == '+')
				encode[i] = '-';
			else if (encode[i] == '/')
				encode[i] = '_';
		}
		return encode;
	}

	public static KonyJWTTokenSigningKeyInfo generateTokenSigningKeyPair(String tenantId, boolean useDSA) throws InvalidInputException{
		AlgorithmType tenantCertKeyAlgo = AlgorithmType.RSA;
		final int defaultkeyLength = 2048;
		final int keyLengthForDsa = 1024;
		int tenantCertKeyLength = defaultkeyLength;
		if(useDSA) {
			tenantCertKeyAlgo = AlgorithmType.DSA;
			tenantCertKeyLength = keyLengthForDsa;
		}
		// The hash is taken over the Base64 text of the public key, not its raw bytes, so anything
		// recomputing it must use the same string and tenant id.
		KeyPair keyPair = getKeyPair(tenantCertKeyAlgo, tenantCertKeyLength);
		String privateKey = EncodeUtils.encodeToBase64String(keyPair.getPrivate().getEncoded());
		String publicKeyOrCert = EncodeUtils.encodeToBase64String(keyPair.getPublic().getEncoded());

		String publicKeyhash = makePublicKeyHash(tenantId, publicKeyOrCert);

		KonyJWTTokenSigningKeyInfo keyInfo = new KonyJWTTokenSigningKeyInfo();

		keyInfo.setAcsName(tenantId);
		keyInfo.setPrivateKey(privateKey);
		keyInfo.setPublicKeyOrCert(publicKeyOrCert);
		keyInfo.setPublicKeyhash(publicKeyhash);
		keyInfo.setAlgo(tenantCertKeyAlgo);

		return keyInfo;
	}

	/**
	 * Private so the class is only used through its static methods.
	 */
	private AuthUtils() {

	}
	
	/**
	 * Any failure (null or malformed Base64, key/algorithm mismatch) is logged and yields null, so
	 * callers must check the result before signing.
	 */
	public static PrivateKey getPrivateKey(String privateKey, AlgorithmType algorithmType) {
		PrivateKey result = null;
		try {
		KeyFactory keyFactory = null;
		EncodedKeySpec privateKeySpec = null ;
		keyFactory = KeyFactory.getInstance(algorithmType.toString());
		privateKeySpec = new PKCS8EncodedKeySpec(EncodeUtils.decodeBase64(privateKey.getBytes()));
		result = keyFactory.generatePrivate(privateKeySpec);
		}
		catch(Exception e) {
			LOGGER.E().errorLog(Logger.T, "Exception while getting private key", e);
		}
		return result;
	}

	/**
	 * Only exceptions fall back to the default algorithm; blank or missing "alg" parses fine and
	 * still yields DSA.
	 */
	public static AlgorithmType getAlgorithm(final String metadata) {
		AlgorithmType algorithm = null;
		try {
			algorithm = AuthUtils.getAlgorithmTypeFromMetadata(metadata);
		} catch (Exception e) {
			algorithm = TokenConstants.DEFAULT_KEY_PAIR_ALG;
		}
		return algorithm;
	}

}
