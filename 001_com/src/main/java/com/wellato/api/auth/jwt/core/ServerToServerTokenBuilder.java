package com.wellato.api.auth.jwt.core;

import com.wellato.api.common.AlgorithmType;
import com.wellato.api.common.TokenConstants;
import com.wellato.api.security.KonyJWTTokenSigningKeyInfo;
import com.wellato.api.util.AuthUtils;

import java.util.Date;
import java.util.UUID;

import org.forgerock.json.jose.jwt.JwtClaimsSet;

/**
 * Builds the token a server presents to another server of its trust group: issued by issuerUrl
 * for the key's ACS, signed with the key's private part, its metadata found at the issuer under
 * metadataPathPrefix followed by the key's public key hash.
 */
public class ServerToServerTokenBuilder {

    private final KonyJWTTokenSigningKeyInfo tokenSigningKeyInfo;
    private final String issuerUrl;
    private final String metadataPathPrefix;

    public ServerToServerTokenBuilder(KonyJWTTokenSigningKeyInfo tokenSigningKeyInfo, String issuerUrl,
            String metadataPathPrefix) {
        this.tokenSigningKeyInfo = tokenSigningKeyInfo;
        this.issuerUrl = issuerUrl;
        this.metadataPathPrefix = metadataPathPrefix;
    }

    /**
     * The token is signed when it is built.
     */
    public KonyToken buildServerToServerToken() {
        long now = System.currentTimeMillis();
        JwtClaimsSet claims = new JwtClaimsSet();
        // A fresh random id for each token, so two tokens built in the same millisecond still
        // differ.
        claims.setJwtId(UUID.randomUUID().toString());
        claims.setIssuer(issuerUrl);
        claims.setIssuedAtTime(new Date(now));
        // Issue and expiry times share one clock reading, so the lifetime is exactly
        // DEFAULT_CLAIMS_TOKEN_TTL.
        claims.setExpirationTime(new Date(now + TokenConstants.DEFAULT_CLAIMS_TOKEN_TTL));
        claims.setClaim(TokenConstants.CLAIM_ACS, tokenSigningKeyInfo.getAcsName());
        claims.setClaim(TokenConstants.CLAIM_ISSMETA,
                (metadataPathPrefix == null ? "" : metadataPathPrefix) + tokenSigningKeyInfo.getPublicKeyhash());
        claims.setClaim(TokenConstants.CLAIM_TOKEN_TYPE, TokenConstants.TOKEN_TYPE_S2S);
        claims.setClaim(TokenConstants.CLAIM_TOKEN_VERSION, TokenConstants.TOKEN_VERSION_VALUE);
        AlgorithmType algo = tokenSigningKeyInfo.getAlgo();
        // The private key is decoded for the key's algorithm, and the same algo is passed on for
        // the token's header.
        return new KonyToken(AuthUtils.getPrivateKey(tokenSigningKeyInfo.getPrivateKey(), algo), claims, algo);
    }
}
