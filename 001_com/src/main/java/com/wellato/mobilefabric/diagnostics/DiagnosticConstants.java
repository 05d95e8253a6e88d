package com.wellato.mobilefabric.diagnostics;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Names of the Java system properties reported by MobileFabricDiagnostics.
 */
public final class DiagnosticConstants {

    public static final String JAVA_VERSION = "java.version";
    public static final String JAVA_VENDOR = "java.vendor";
    public static final String JAVA_HOME = "java.home";
    public static final String JAVA_VM_NAME = "java.vm.name";
    public static final String JAVA_VM_VERSION = "java.vm.version";
    public static final String OS_NAME = "os.name";
    public static final String OS_ARCH = "os.arch";
    public static final String OS_VERSION = "os.version";
    public static final String USER_NAME = "user.name";
    public static final String USER_DIR = "user.dir";
    public static final String USER_TIMEZONE = "user.timezone";
    public static final String FILE_ENCODING = "file.encoding";

    private static final List<String> SYSTEM_JAVA_PROPERTY_CONSTANTS = Collections.unmodifiableList(Arrays.asList(
            JAVA_VERSION, JAVA_VENDOR, JAVA_HOME, JAVA_VM_NAME, JAVA_VM_VERSION, OS_NAME, OS_ARCH, OS_VERSION,
            USER_NAME, USER_DIR, USER_TIMEZONE, FILE_ENCODING));

    public static List<String> getSystemJavaPropertyConstantsAsList() {
        return SYSTEM_JAVA_PROPERTY_CONSTANTS;
    }

    private DiagnosticConstants() {
    }
}
