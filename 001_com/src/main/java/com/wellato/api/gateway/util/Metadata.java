/*
 * Holds what is needed to check a token against one issuer's metadata: the public key and X.509
 * certificate, a boolean validation flag, the issuer URL, the ACS name and the signing algorithm.
 * The constructor reads "issuer_url" and "acsName" from a metadata map and derives the algorithm
 * from the map's "metadata" entry through AuthUtils. equals and hashCode cover all six fields.
 */
package com.wellato.api.gateway.util;

import com.wellato.api.common.AlgorithmType;
import com.wellato.api.util.AuthUtils;
import com.wellato.mobilefabric.util.EqualsHelper;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Map;

public class Metadata {
	/**
	 * Map keys read by the constructor; package-private, so they are visible within this package.
	 */
	static final String ISSUER_URL = "issuer_url";
	static final String ACS_NAME = "acsName";
	private PublicKey publicKey;
	private X509Certificate publicX509Cert;
	private boolean validationType;
	private String issuerUrl;
	private String acsName;
	private AlgorithmType algorithmType;

	/**
	 * Missing map keys leave the matching field null; the key and certificate are stored as
	 * passed.
	 */
	public Metadata(PublicKey key, X509Certificate publicX509Cert, boolean validationType, Map<String, String> metadataObject) {
		this.publicKey = key;
		this.publicX509Cert = publicX509Cert;
		this.validationType = validationType;
		this.issuerUrl = metadataObject.get(ISSUER_URL);
		this.acsName = metadataObject.get(ACS_NAME);
		this.algorithmType = AuthUtils.getAlgorithmTypeFromMetadata(metadataObject.get("metadata"));
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	public X509Certificate getPublicX509Cert() {
		return publicX509Cert;
	}

	public void setPublicX509Cert(X509Certificate publicX509Cert) {
		this.publicX509Cert = publicX509Cert;
	}

	public boolean getValidationType() {
		return validationType;
	}

	public void setValidationType(boolean validationType) {
		this.validationType = validationType;
	}

	public String getIssuerUrl() {
		return issuerUrl;
	}

	public void setIssuerUrl(String issuerUrl) {
		this.issuerUrl = issuerUrl;
	}

	public String getAcsName() {
		return acsName;
	}

	public void setAcsName(String acsName) {
		this.acsName = acsName;
	}

	public AlgorithmType getAlgorithmType() {
		return algorithmType;
	}

	public void setAlgorithmType(AlgorithmType algorithmType) {
		this.algorithmType = algorithmType;
	}

	/**
	 * When preCheckEquals returns a non-null result, that result decides equality. Otherwise the
	 * six fields are compared in pairs, using the same getters that hashCode uses.
	 */
	@Override
	public boolean equals(Object obj) {
		Boolean preCheck = EqualsHelper.preCheckEquals(this, obj);
		if (preCheck != null) {
			return preCheck;
		}

		Metadata other = (Metadata) obj;

		return EqualsHelper.checkEquals(true, this.getAcsName(), other.getAcsName(), this.getAlgorithmType(),
				other.getAlgorithmType(), this.getIssuerUrl(), other.getIssuerUrl(), this.getPublicKey(),
				other.getPublicKey(), this.getPublicX509Cert(), other.getPublicX509Cert(), this.getValidationType(),
				other.getValidationType());

	}

	/**
	 * Built from the same six fields as equals, so equal objects share a hash. Changing a field
	 * through a setter changes the hash, which matters while the object sits in a hash-based
	 * collection.
	 */
	@Override
	public int hashCode() {
		return EqualsHelper.buildHashCode(this.getAcsName(), this.getAlgorithmType(), this.getIssuerUrl(),
				this.getPublicKey(), this.getPublicX509Cert(), this.getValidationType());
	}
}
