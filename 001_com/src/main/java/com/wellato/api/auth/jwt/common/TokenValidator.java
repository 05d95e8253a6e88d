/*
 * Singleton entry point that deserializes token strings and checks tokens against a certificate or
 * a public key. Every verifyToken overload ends in the three-argument form. That form requires at
 * least one key source, asks the SignatureVerifierFactory for a verifier matching what was
 * supplied, and runs its verify. On success the same token object is returned, so callers can use
 * it straight away.
 */
package com.wellato.api.auth.jwt.common;

import com.wellato.api.auth.exceptions.ExpiredTokenException;
import com.wellato.api.auth.exceptions.InvalidTokenException;
import com.wellato.api.common.AlgorithmType;
import com.wellato.api.common.IToken;
import com.wellato.mobilefabric.fendenor.Logger;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

public class TokenValidator {

    static final String PUBLIC_KEY_AND_CERT_ARE_NULL_MSG = "public key and cert are null";

    private static final Logger LOGGER = Logger.getLogger(TokenValidator.class);

    private static final TokenValidator INSTANCE = new TokenValidator();

    private SignatureVerifierFactory signatureVerifierFactory = new SignatureVerifierFactory();

    /**
     * Package-private, so outside the package the shared instance comes only from getInstance.
     */
    TokenValidator() {
    }

    public static TokenValidator getInstance() {
        return INSTANCE;
    }

    public IToken buildToken(final String konyToken) throws InvalidTokenException {
        return TokenSerDe.deserializeToken(konyToken);
    }

    /**
     * The string is parsed first, so a malformed token fails with InvalidTokenException before any
     * key is looked at.
     */
    public IToken verifyToken(final String token, final X509Certificate publicX509Cert, final PublicKey publicKey, final AlgorithmType algorithmType)
            throws InvalidTokenException, ExpiredTokenException {
        final IToken deserializedToken = buildToken(token);
        return verifyToken(deserializedToken, publicX509Cert, publicKey);
    }

    public IToken verifyToken(final IToken deserializedToken, final X509Certificate publicX509Cert) throws InvalidTokenException, ExpiredTokenException {
        return verifyToken(deserializedToken, publicX509Cert, null);
    }

    public IToken verifyToken(final IToken deserializedToken, final PublicKey publicKey) throws InvalidTokenException, ExpiredTokenException {
        return verifyToken(deserializedToken, null, publicKey);
    }

    public IToken verifyToken(final IToken deserializedToken, final X509Certificate publicX509Cert, final PublicKey publicKey)
            throws InvalidTokenException, ExpiredTokenException {

        // At least one of certificate or key must be given; when both are supplied, the factory
        // decides which one to use.
        if (publicX509Cert == null && publicKey == null) {
            LOGGER.E().errorLog(Logger.T, PUBLIC_KEY_AND_CERT_ARE_NULL_MSG);
            throw new InvalidTokenException(PUBLIC_KEY_AND_CERT_ARE_NULL_MSG);
        } else {
            // verify returns normally only when every check passes; otherwise its exception
            // propagates and no token is returned.
            signatureVerifierFactory.getSignatureVerifier(publicX509Cert, publicKey).verify(deserializedToken);
            return deserializedToken;
        }
    }
}
