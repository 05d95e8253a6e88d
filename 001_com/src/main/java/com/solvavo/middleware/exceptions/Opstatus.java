package com.solvavo.middleware.exceptions;

/**
 * Operation status codes of the middleware, each with its message. Messages take their arguments in
 * the form used by {@link String#format(String, Object...)}.
 */
public enum Opstatus {

    /**
     * Each message has at most one %s. METRICS_DATE_NULL has none, so it ignores any args.
     */
    EVENT_BASED_WORKFLOW_PAYLOAD_ERROR(8041, "Payload of the event for workflow %s is not a JSON object."),
    METRICS_VALUE_NULL(8061, "Metrics value for the key %s cannot be null."),
    METRICS_DATE_NULL(8062, "Metrics date or timestamp cannot be null or blank."),
    METRICS_DATEPARSE_ERROR(8063, "Metrics date could not be parsed with the format %s."),
    METRICS_TS_ERROR(8064, "Metrics timestamp is not in a supported format: %s."),
    METRICS_TSPARSE_ERROR(8065, "Metrics timestamp could not be parsed with the format %s.");

    private final int code;
    private final String message;

    Opstatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    /**
     * The code as text, e.g. "8061".
     */
    public String getCodeAsString() {
        return String.valueOf(code);
    }

    /**
     * @param args the values put into the message
     * @return the message with the given values
     */
    public String getMessage(Object... args) {
        // Extra args are ignored. Too few throw MissingFormatArgumentException, e.g.
        // METRICS_VALUE_NULL called with no args.
        return String.format(message, args);
    }
}
