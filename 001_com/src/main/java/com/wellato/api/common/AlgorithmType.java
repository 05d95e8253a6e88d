package com.wellato.api.common;

import org.forgerock.json.jose.jws.JwsAlgorithm;

/**
 * Key pair algorithms of token signing keys; the name is the JCA key algorithm name.
 */
public enum AlgorithmType {
    /**
     * Names must stay equal to the JCA key algorithm names, as getMappedAlgo matches on name().
     */
    RSA, DSA;

    /**
     * The JWS header algorithm of tokens signed with a key of this type. JWS names no DSA
     * algorithm, so DSA maps to NONE and KonyToken signs it with DSA itself.
     */
    public static JwsAlgorithm getMappedJwtAlgo(AlgorithmType algo) {
        return algo == RSA ? JwsAlgorithm.RS256 : JwsAlgorithm.NONE;
    }

    /**
     * The type named by algorithm, ignoring case; null for a blank or unknown name.
     */
    public static AlgorithmType getMappedAlgo(String algorithm) {
        for (AlgorithmType type : values()) {
            // equalsIgnoreCase on null is false, so a null name returns null too.
            if (type.name().equalsIgnoreCase(algorithm)) {
                return type;
            }
        }
        return null;
    }
}
