package com.wellato.api.common;

/**
 * Signature algorithms that token verifiers use; toString gives the JCA signature name.
 */
public enum SignatureAlgorithm {
    /** RSA keys: JWS RS256. */
    SHA256_WITH_RSA("SHA256withRSA"),
    /** DSA keys, as KonyToken signs them. */
    DSA("DSA");

    private final String jcaName;

    SignatureAlgorithm(String jcaName) {
        this.jcaName = jcaName;
    }

    /**
     * The algorithm that verifies signatures made with a key of the given JCA key algorithm.
     */
    public static SignatureAlgorithm forKeyAlgorithm(String keyAlgorithm) {
        // Only a key algorithm equal to "DSA", ignoring case, selects DSA; any other name, or
        // null, selects SHA256_WITH_RSA.
        return AlgorithmType.DSA.name().equalsIgnoreCase(keyAlgorithm) ? DSA : SHA256_WITH_RSA;
    }

    @Override
    public String toString() {
        return jcaName;
    }
}
