/*
 * Verifies a token signature against a bare public key, which is the path SignatureVerifierFactory
 * takes when no certificate is given. The key's own algorithm name fixes the signature algorithm
 * at construction.
 */
package com.wellato.api.auth.jwt.common;

import com.wellato.api.common.SignatureAlgorithm;

import java.security.PublicKey;
import java.security.SignatureException;

/**
 * Verifies token signatures with a public key, by the key's algorithm.
 */
class PublicKeySignatureVerifier extends AbstractSignatureVerifier {

    private final PublicKey publicKey;

    PublicKeySignatureVerifier(final PublicKey publicKey) {
        // A null key fails here, since its algorithm is read before the field is set.
        super("public key", SignatureAlgorithm.forKeyAlgorithm(publicKey.getAlgorithm()));
        this.publicKey = publicKey;
    }

    @Override
    boolean verifySignature(final String signingInput, final byte[] signatureData) throws SignatureException {
        return getSigningUtil().verify(publicKey, getAlgorithm(), signingInput, signatureData);
    }
}
