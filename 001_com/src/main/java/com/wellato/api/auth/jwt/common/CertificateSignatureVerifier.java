/*
 * Verifies a token signature against an X.509 certificate. The constructor derives the signature
 * algorithm from the algorithm of the certificate's public key and passes it, with a label, to the
 * base class. Each check then delegates to the base class's signing utility.
 */
package com.wellato.api.auth.jwt.common;

import com.wellato.api.common.SignatureAlgorithm;

import java.security.SignatureException;
import java.security.cert.X509Certificate;

/**
 * Verifies token signatures with an X.509 certificate, by the algorithm of its key.
 */
class CertificateSignatureVerifier extends AbstractSignatureVerifier {

    private final X509Certificate certificate;

    CertificateSignatureVerifier(final X509Certificate certificate) {
        // The certificate must be non-null, because its public key is read here before the field
        // is set.
        super("certificate", SignatureAlgorithm.forKeyAlgorithm(certificate.getPublicKey().getAlgorithm()));
        this.certificate = certificate;
    }

    @Override
    boolean verifySignature(final String signingInput, final byte[] signatureData) throws SignatureException {
        return getSigningUtil().verify(certificate, getAlgorithm(), signingInput, signatureData);
    }
}
