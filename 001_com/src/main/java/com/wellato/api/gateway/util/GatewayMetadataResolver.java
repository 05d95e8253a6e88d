/*
 * Loads and checks issuer metadata for gateway tokens. getMetadata looks up the issuer's key map
 * in the gateway cache by issuer URL string. On a miss it fetches the map with an HTTP GET, then
 * builds a Metadata from the decoded public key and caches the map. validateMetadataAgainstToken
 * then requires that the metadata issuer, the resolved issuer and the token issuer all match and
 * that the ACS names agree. Failures become GatewayExceptions with metadata or URL result codes.
 */
package com.wellato.api.gateway.util;

import com.wellato.api.auth.common.ResultCode;
import com.wellato.api.common.AlgorithmType;
import com.wellato.api.common.IToken;
import com.wellato.api.common.TenantContext;
import com.wellato.api.gateway.GatewayException;
import com.wellato.api.util.AuthUtils;
import com.wellato.api.util.CommonUtils;
import com.wellato.api.util.EncodeUtils;
import com.wellato.mobilefabric.fendenor.Logger;

import flexjson.JSONDeserializer;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpGet;

public class GatewayMetadataResolver {

	private static final Logger LOGGER = Logger.getLogger(GatewayMetadataResolver.class);

	private ServiceCallHelper svcHelper = new ServiceCallHelper();

	public void validateMetadataAgainstToken(Metadata metadata, IToken token, String acs, URI resolvedIssuer, TenantContext tenantContext) throws GatewayException {
		String metadataIssuerUrl = CommonUtils.removeFSlashFromEnd(metadata.getIssuerUrl());
		String resolvedIssuerStr = CommonUtils.removeFSlashFromEnd(resolvedIssuer.toString());
		String issuerStr = CommonUtils.removeFSlashFromEnd(token.getIssuer());
		String metaDataAcs = metadata.getAcsName();
		try {
			// issuers must all match and the ACS names must be present and equal
			if (StringUtils.isAnyBlank(metadataIssuerUrl, resolvedIssuerStr)
					|| !CommonUtils.compareURIs(new URI(metadataIssuerUrl), new URI(resolvedIssuerStr))
					|| StringUtils.isAnyBlank(metadataIssuerUrl, issuerStr)
					|| !CommonUtils.compareURIs(new URI(metadataIssuerUrl), new URI(issuerStr))
					|| !areEqualAndNotNull(metaDataAcs, acs)) {

				LOGGER.E().errorLog(Logger.T,
						"Metadata issuer did not match: metadata issuer url: {}, resolved Issuer: {}, token issuer: {}, metadataAcs: {}, token acs: {}",
					 metadataIssuerUrl, resolvedIssuerStr, issuerStr, metaDataAcs, acs);

				ExceptionUtils.throwGatewayException(ResultCode.FAILURE_GATEWAY_METADATA_ERR, null, tenantContext);
			}
		} catch (URISyntaxException e) {
			// Reached when any of the three strings cannot be parsed as a URI, which yields the
			// bad-URL code instead of the metadata error.
			LOGGER.E().errorLog(Logger.T, "Either Metadata issuer {} or Resolved Issuer {} or Token issuer {} is invalid",
					metadataIssuerUrl, resolvedIssuerStr, issuerStr);
			ExceptionUtils.throwGatewayException(ResultCode.FAILURE_BAD_URL, null, tenantContext);
		}
	}

	public Metadata getMetadata(URI issuerUrl, TenantContext tenantContext) throws GatewayException {
		// The cache key is the full issuer URL string, so issuers that differ only by a trailing
		// slash get separate entries.
		Map<String, String> metadataMap = GatewayCacheManager.getCache().get(issuerUrl.toString(), tenantContext);
		metadataMap = metadataMap == null ? getPublicKeyOrCert(issuerUrl, tenantContext) : metadataMap;
		try {
			Metadata metadata = buildMetadata(metadataMap, tenantContext);
			// Runs only after buildMetadata succeeds, so a map whose key cannot be decoded is not
			// cached. A successful cache hit is written back too, using the default expiry.
			GatewayCacheManager.getCache().set(issuerUrl.toString(), metadataMap, tenantContext);
			return metadata;
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			ExceptionUtils.throwGatewayException(ResultCode.FAILURE_GATEWAY_METADATA_ERR, e, tenantContext);
		}
		return null;
	}
	
	/**
	 * Expects the keys "publicKeyOrCert" (a Base64 X.509 public key) and "metadata" (from which
	 * the key algorithm is derived). A missing key passes null onward.
	 */
	protected Metadata buildMetadata(Map<String, String> metadataObj, TenantContext tenantContext) throws NoSuchAlgorithmException, InvalidKeySpecException {
		String publicKeyCertificate = metadataObj.get("publicKeyOrCert");
		final AlgorithmType algo = AuthUtils.getAlgorithmTypeFromMetadata(metadataObj.get("metadata"));
		return new Metadata(getPublicKeyFromKeySpec(publicKeyCertificate, algo), null, true, metadataObj);
	}

	private Map<String, String> getPublicKeyOrCert(URI issuerUrl, TenantContext tenantContext) throws GatewayException {
		// Requests the issuer URL with an empty path segment appended and asks for JSON. Failures
		// are mapped by the helper to the metadata error code.
		HttpGet metadataReq = new HttpGet(URIUtils.buildQuietly(URIUtils.concat(issuerUrl, "")));
		metadataReq.addHeader("Accept", "application/json");
		String response = svcHelper.getResponse(metadataReq, ResultCode.FAILURE_GATEWAY_METADATA_ERR, tenantContext);
		JSONDeserializer<Map<String, String>> deser = new JSONDeserializer<>();
		return deser.deserialize(response);
	}

	private static PublicKey getPublicKeyFromKeySpec(String encodedKey, AlgorithmType algo) throws NoSuchAlgorithmException, InvalidKeySpecException {

		// The enum's string form must be a KeyFactory algorithm name, otherwise
		// NoSuchAlgorithmException is thrown and getMetadata turns it into a metadata error.
		KeyFactory keyFactory = KeyFactory.getInstance(algo.toString());
		// X509EncodedKeySpec takes the DER SubjectPublicKeyInfo bytes; bytes that do not parse
		// make generatePublic throw InvalidKeySpecException.
		EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(EncodeUtils.decodeBase64(encodedKey));
		return keyFactory.generatePublic(publicKeySpec);
	}

	/**
	 * Both values must be non-blank and equal, ignoring case.
	 */
	protected static boolean areEqualAndNotNull(String left, String right) {
		// Examples: "ACS1" and "acs1" give true; "acs" and " " give false because a
		// whitespace-only value counts as blank.
		return !StringUtils.isAnyBlank(left, right) && left.equalsIgnoreCase(right);
	}
}
