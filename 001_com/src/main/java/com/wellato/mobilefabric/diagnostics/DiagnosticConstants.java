/*
 * Keeps one immutable list that every caller shares. Because it is built with List.of, any attempt
 * to add or remove a name throws UnsupportedOperationException.
 */
package com.wellato.mobilefabric.diagnostics;

import java.util.List;

/**
 * Names of the Java system properties reported by MobileFabricDiagnostics.
 */
public final class DiagnosticConstants {

    private static final List<String> SYSTEM_JAVA_PROPERTY_CONSTANTS = List.of("java.version", "java.vendor",
            "java.home", "java.vm.name", "java.vm.version", "os.name", "os.arch", "os.version", "user.name",
            "user.dir", "user.timezone", "file.encoding");

    /**
     * Returns the same shared instance on each call.
     */
    public static List<String> getSystemJavaPropertyConstantsAsList() {
        return SYSTEM_JAVA_PROPERTY_CONSTANTS;
    }

    private DiagnosticConstants() {
    }
}
