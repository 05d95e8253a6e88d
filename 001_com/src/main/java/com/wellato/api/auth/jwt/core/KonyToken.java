/*
 * Builds and signs a JWT from a header and a claims set, producing the compact
 * header.claims.signature string. A constructor fixes the key, the claims and the header
 * algorithm. build() then encodes both parts with URL-safe Base64, signs their dot-joined form,
 * and caches the result along with its three encoded parts. setClaim changes the claims and clears
 * that cache, so the next build() signs again; claims changed through any other path keep the old
 * cached string.
 */
package com.wellato.api.auth.jwt.core;

import com.wellato.api.auth.jwt.common.ReadOnlyKonyToken;
import com.wellato.api.auth.manage.exceptions.IllegalOperationException;
import com.wellato.api.common.AlgorithmType;
import com.wellato.api.util.EncodeUtils;
import com.wellato.mobilefabric.fendenor.Logger;

import java.security.Key;
import java.security.PrivateKey;
import java.security.SignatureException;

import org.apache.commons.lang3.StringUtils;
import org.forgerock.json.jose.jws.JwsAlgorithm;
import org.forgerock.json.jose.jws.JwsHeader;
import org.forgerock.json.jose.jws.handlers.RSASigningHandler;
import org.forgerock.json.jose.jwt.JwtClaimsSet;
import org.forgerock.json.jose.jwt.JwtType;
import org.forgerock.util.SignatureUtil;

public class KonyToken extends ReadOnlyKonyToken {
    private static final Logger LOGGER = Logger.getLogger(KonyToken.class);

    /**
     * The constructors store this key without a null check; build() is where a null key is
     * rejected.
     */
    private final Key signingKey;
    private SignatureUtil signingUtil;
    private RSASigningHandler handler;

    /**
     * Sets the header algorithm to NONE, but build() still signs in that case: it uses signingUtil
     * under the DSA name, so the key must be a PrivateKey or the cast throws ClassCastException.
     */
    public KonyToken(Key signingKey, JwtClaimsSet claims) {
        this.signingUtil = SignatureUtil.getInstance();
        this.handler = new RSASigningHandler(signingKey, signingUtil);
        this.signingKey = signingKey;
        this.header = new JwsHeader();
        header.setType(JwtType.JWT);
        header.setAlgorithm(JwsAlgorithm.NONE);
        this.payload = claims;
        this.serializedToken = null;
    }

    /**
     * Package-private variant that takes the header algorithm from AlgorithmType.getMappedJwtAlgo,
     * so signing goes through the RSA handler unless the mapping yields NONE.
     */
    KonyToken(Key signingKey, JwtClaimsSet claims, AlgorithmType algo) {
        this.signingUtil = SignatureUtil.getInstance();
        this.handler = new RSASigningHandler(signingKey, signingUtil);
        this.signingKey = signingKey;
        this.header = new JwsHeader();
        header.setType(JwtType.JWT);
        header.setAlgorithm(AlgorithmType.getMappedJwtAlgo(algo));
        this.payload = claims;
        this.serializedToken = null;
    }

    @Override
    public String build() throws SignatureException {
        try {
            // A token already built is returned unchanged, so repeated calls do not re-sign; an
            // empty string counts as not built.
            if (StringUtils.isNotEmpty(serializedToken)){
                return serializedToken;
            }
            if (signingKey == null) {
                String errorMessage = "Error while generating Token Signature. Signing Key is NULL";
                LOGGER.E().errorLog(Logger.T, errorMessage);
                throw new SignatureException(errorMessage);
            }
            String jwsHeader = header.build();
            String encodedHeader = EncodeUtils.encodeURLToBase64String(jwsHeader);
            String jwsPayload = payload.build();
            String encodedClaims = EncodeUtils.encodeURLToBase64String(jwsPayload);
            // The signing input is exactly the same prefix used in the final token, so the
            // signature covers both the header and the claims.
            String signingInput = encodedHeader + "." + encodedClaims;
            switch (header.getAlgorithm()) {
            case NONE:
                signature = signingUtil.sign((PrivateKey) signingKey, AlgorithmType.DSA.toString(), signingInput);
                break;
            default:
                signature = handler.sign(header.getAlgorithm(), signingInput);
                break;
            }
            LOGGER.D().debugLog(Logger.T, "Signature :{}", signature);
            String encodedSignature = EncodeUtils.encodeURLToBase64String(signature);
            LOGGER.D().debugLog(Logger.T, "Signature (Encoded) :{}", encodedSignature);
            // The token string and the part fields are set only after signing succeeds, so a
            // failed build leaves the cache empty.
            serializedToken = signingInput + "." + encodedSignature;
            headerPart = encodedHeader;
            bodyPart = encodedClaims;
            signaturePart = encodedSignature;
            LOGGER.D().debugLog(Logger.T, "created token, jwtId: {}", getId());
            return serializedToken;
        } catch (SignatureException e) {
            LOGGER.E().errorLog(Logger.T, "Exception occured while creating signature", e);
            throw e;
        }
    }

    /**
     * A null key or value is ignored and leaves the cache intact; otherwise the cache is cleared
     * before the claim is set. The cast relies on payload being a JwtClaimsSet, as both
     * constructors set it.
     */
    public void setClaim(String key, Object value) throws IllegalOperationException {
        if (key == null || value == null) {
            return;
        }
        this.serializedToken = null;
        ((JwtClaimsSet) payload).setClaim(key, value);
    }
}
