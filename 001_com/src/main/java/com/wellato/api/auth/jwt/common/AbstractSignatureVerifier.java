/*
 * Base for token verifiers: it checks a token's state first and its signature last. verify rejects
 * a null token, then an expired one, then a disallowed token type. Only after those checks pass
 * does it rebuild the signing input and pass it, with the decoded signature, to the subclass's
 * verifySignature. Expiry becomes ExpiredTokenException and every other failure becomes
 * InvalidTokenException, each logged first. A shared SignatureUtil is kept for subclasses through
 * getSigningUtil and can be replaced with setSigningUtil.
 */
package com.wellato.api.auth.jwt.common;

import com.wellato.api.auth.exceptions.ExpiredTokenException;
import com.wellato.api.auth.exceptions.InvalidTokenException;
import com.wellato.api.common.IToken;
import com.wellato.api.common.SignatureAlgorithm;
import com.wellato.api.util.EncodeUtils;
import com.wellato.mobilefabric.fendenor.Logger;

import java.security.SignatureException;

import org.forgerock.util.SignatureUtil;

public abstract class AbstractSignatureVerifier {

    static final String SIGNATURE_FAILURE_MSG_FMT = "Signature verification with %s failed: issuer: %s, jwtId: %s";

    static final String SIGNATURE_EXCEPTION_MSG_FMT = "SignatureException: issuer: %s, jwtId: %s, message: %s";

    static final String TOKEN_EXPIRED_MSG_FMT = "Token is expired: issuer: %s, jwtId: %s";

    static final String DESERIALIZED_TOKEN_IS_NULL = "deserialized token is null";

    public static final String TOKEN_TYPE_INVALID = "Token Type validation failed: issuer: %s, jwtId: %s, tokenType: %s";

    private static final Logger LOGGER = Logger.getLogger(AbstractSignatureVerifier.class);

    private final String algorithm;

    private final String verifierType;

    private SignatureUtil signingUtil = SignatureUtil.getInstance();

    protected AbstractSignatureVerifier(final String verifierType, final SignatureAlgorithm signatureAlgorithm) {
        this.verifierType = verifierType;
        // The algorithm is held as the string form of the given SignatureAlgorithm.
        this.algorithm = signatureAlgorithm.toString();
    }

    /**
     * The order of checks decides the reported error: an expired token with a bad signature is
     * reported as expired, because the signature is never checked.
     */
    public void verify(final IToken token) throws InvalidTokenException, ExpiredTokenException {
        if (token == null) {
            LOGGER.E().errorLog(Logger.T, DESERIALIZED_TOKEN_IS_NULL);
            throw new InvalidTokenException(DESERIALIZED_TOKEN_IS_NULL);
        } else if (!token.isValid()) {
            final String msg = String.format(TOKEN_EXPIRED_MSG_FMT, token.getIssuer(), token.getId());
            LOGGER.D().debugLog(Logger.T, msg);
            throw new ExpiredTokenException(msg);
        } else if (!token.isValidTokenType()) {
            final String msg = String.format(TOKEN_TYPE_INVALID, token.getIssuer(), token.getId(), token.getTokenType());
            LOGGER.D().debugLog(Logger.T, msg);
            throw new InvalidTokenException(msg);
        } else {

            try {
                // The raw header and body segments are joined with a dot exactly as they appeared
                // in the serialized token, so the bytes match what was originally signed.
                final String signingInput = token.getHeaderPart() + '.' + token.getBodyPart();
                // The third segment is base64url-decoded to the raw signature bytes that
                // verifySignature compares against.
                final byte[] signatureData = EncodeUtils.decodeBase64Url(token.getSignaturePart());

                if(!verifySignature(signingInput,  signatureData)) {
                    final String msg = String.format(SIGNATURE_FAILURE_MSG_FMT, verifierType, token.getIssuer(), token.getId());
                    LOGGER.E().errorLog(Logger.T, msg);
                    throw new InvalidTokenException(msg);
                }
            } catch (final SignatureException ex) {
                final String msg = String.format(SIGNATURE_EXCEPTION_MSG_FMT,
                        token.getIssuer(), token.getId(), ex.getMessage());
                LOGGER.E().errorLog(Logger.T, msg);
                throw new InvalidTokenException(msg);
            }
        }
    }

    /**
     * Subclasses return false on a mismatch and throw SignatureException when verification itself
     * cannot be carried out.
     */
    abstract boolean verifySignature(final String signingInput, final byte[] signatureData) throws SignatureException;

    public String getAlgorithm() {
        return algorithm;
    }

    SignatureUtil getSigningUtil() {
        return signingUtil;
    }

    void setSigningUtil(final SignatureUtil signingUtil) {
        this.signingUtil = signingUtil;
    }
}
