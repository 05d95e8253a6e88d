/*
 * Defines the integer error codes that the diagnosis DTOs carry. Zero means no error, each listed
 * failure kind is a negative multiple of 1000, and -9999 is the catch-all.
 */
package com.wellato.mobilefabric.diagnosis;

/**
 * Exposes integers constants for all parameter related errors
 */
public final class DiagErrorCodes {

    /**
     * The private constructor keeps this class a holder of constants only.
     */
    private DiagErrorCodes() {}

    public static final int NO_ERROR = 0;
    public static final int PERMISSIONS_ERROR = -1000;
    public static final int BASIC_AUTH_FAILURE = -2000;
    public static final int BAD_INPUT = -3000;
    public static final int CONNECTION_ERROR = -4000;
    public static final int DB_CONNECTION_ERROR = -5000;
    public static final int READ_ERROR = -6000;
    public static final int WRITE_ERROR = -7000;
    public static final int NOT_IMPLEMENTED = -8000;
    public static final int UNKNOWN_ERROR = -9999;

}
