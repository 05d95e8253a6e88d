/*
 * Shared string and number constants for the diagnosis package: default names and fallback values
 * that DiagAttributes substitutes for null or blank input, plus Basic-auth property names and
 * error message texts. Because the default names match the initial field values in DiagAttributes,
 * comparisons against them decide whether a name counts as unset during copying.
 */
package com.wellato.mobilefabric.diagnosis;

/**
 * Diagnosis related constants.
 */
public final class DiagConstants {

    public static final String QF = "QF";

    // Default values
    public static final String DEFAULT_PROJECT_NAME = "PROJECT";
    /**
     * Compared case-insensitively by DiagAttributes when deciding whether a module name may be
     * overwritten.
     */
    public static final String DEFAULT_MODULE_NAME = "MODULE";
    public static final String DEFAULT_FEATURE_NAME = "FEATURE";
    /**
     * Replacement for null correlation id and node fields in DiagAttributes setters.
     */
    public static final String NA = "NA";
    public static final String UNDER_SCORE = "_";

    /**
     * Initial depth and complexity of every DiagAttributes instance.
     */
    public static final int DEFAULT_DEPTH = 1;
    public static final int DEFAULT_COMPLEXITY = 1;
    public static final int DEFAULT_INTEGER_VALUE = 0;
    public static final String DEFAULT_STRING_VALUE = "NA";
    public static final double DEFAULT_DOUBLE_VALUE = 0d;

    public static final String BASIC = "Basic";
    public static final int BASIC_AUTH_HEADER_TOKEN_COUNT = 2;
    public static final String DIAG_BASIC_AUTH_CORRID = "DIAG_BASIC_AUTH_CORRID";
    public static final String DIAG_USERNAME = "DIAG_USERNAME";
    public static final String DIAG_PASSWORD = "DIAG_PASSWORD";

    // Error Messages
    public static final String BASIC_AUTH_HEADER_MISSING = "Basic Auth Header Missing";
    public static final String BASIC_AUTH_CREDS_MISSING = "Basic Auth Credentials Missing";
    public static final String BASIC_AUTH_NOT_CONFIGURED = "Basic Auth Not Configured";
    public static final String BASIC_AUTH_USERNAME_NULL = "Basic Auth Username is null";
    public static final String BASIC_AUTH_PASSWORD_NULL = "Basic Auth Password is null";
    public static final String DIAG_DB_PROPERTY_VALUE_ACCESS_NULL = "No access interface supplied to write Diag properties.";

    /**
     * Message text for a correlation id that does not match the one expected for Basic auth.
     */
    public static final String DIAG_BASIC_AUTH_CORRID_MISMATCH = "Diag Basic Auth correlation mismatch";
    public static final String BASIC_AUTH_ERROR = "Invalid Basic Auth";

    /**
     * Value DiagAttributes.setNodeIsRunningInK8 stores for null, empty or whitespace-only input.
     */
    public static final String UNKNOWN = "unknown";

    private DiagConstants() {
    }
}
