package com.wellato.mobilefabric.diagnosis;

/**
 * Diag Result category Enum:GOOD, WARN, BAD
 */
public enum DiagResultCategory {
    /**
     * Declared order sets ordinal and compareTo, BAD lowest and GOOD highest.
     */
    BAD, WARN, GOOD
}
