package com.wellato.api.auth.jwt.common;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * Picks the verifier for a token's signature: the certificate's when one is given, else the
 * public key's.
 */
public class SignatureVerifierFactory {

    public AbstractSignatureVerifier getSignatureVerifier(final X509Certificate publicX509Cert,
            final PublicKey publicKey) {
        // The certificate wins when both are given; with neither, the public key path throws on
        // null.
        if (publicX509Cert != null) {
            return new CertificateSignatureVerifier(publicX509Cert);
        }
        return new PublicKeySignatureVerifier(publicKey);
    }
}
