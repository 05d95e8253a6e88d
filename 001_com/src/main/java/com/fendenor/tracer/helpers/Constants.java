/*
 * Holds the tracer configuration keys, each paired with its default value, for exporter host and
 * port, provider name and a disabled flag.
 */
package com.fendenor.tracer.helpers;

public class Constants {

    public static final String KEY_PROP_TRACER_EXPORTER_PORT = "temn.tracer.port";
    public static final String DEFAULT_PROP_TRACER_EXPORTER_PORT = "4317";

    public static final String KEY_PROP_TRACER_EXPORTER_HOST = "temn.tracer.host";
    public static final String DEFAULT_PROP_TRACER_EXPORTER_HOST = "localhost";

    public static final String KEY_PROP_TRACER_PROVIDER = "temn.tracer.provider";
    /**
     * FactoryRegistry compares this name to the registry provider names without regard to case.
     */
    public static final String DEFAULT_PROP_TRACER_PROVIDER = "opentelemetry";
    public static final String KEY_PROP_TRACER_DISABLED = "temn.tracer.disabled";
    public static final boolean DEFAULT_PROP_TRACER_DISABLED = false;
    private Constants() {
        // Throwing here stops instances from being made, even through reflection.
        throw new IllegalStateException("Utility class");
    }
}
