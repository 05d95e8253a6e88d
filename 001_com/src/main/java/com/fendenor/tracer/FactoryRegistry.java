/*
 * Picks the TracerRegistry implementation by scanning the ServiceLoader providers for one whose
 * provider name matches the configured tracer provider setting. If no provider matches, it falls
 * back to a new OpenTelemetryRegistry.
 */
package com.fendenor.tracer;

import com.fendenor.logger.AbstractLogger;
import com.fendenor.logger.Logger;
import com.fendenor.logger.diagnostics.Diagnostic;
import com.fendenor.tracer.helpers.Constants;
import com.fendenor.tracer.opentelemetry.OpenTelemetryRegistry;

import java.util.ServiceLoader;

public class FactoryRegistry {

    private static final Diagnostic loggerDiag = Logger.forDiagnostic().forModule("TRACER", "REGISTER");

    private FactoryRegistry() {}

    /**
     * Each call reloads the ServiceLoader and so gets fresh provider instances; when several
     * providers share the configured name, the first one in iteration order wins.
     */
    protected static TracerRegistry getRegistry()  {
        ServiceLoader<TracerRegistry> registry =
                ServiceLoader.load(TracerRegistry.class);
        String providerName = AbstractLogger.getEnv(Constants.KEY_PROP_TRACER_PROVIDER,
                Constants.DEFAULT_PROP_TRACER_PROVIDER);
        for (TracerRegistry r : registry) {
            // Matching ignores case, so a setting of OpenTelemetry selects a provider that reports
            // opentelemetry.
            if(r.getProviderName().equalsIgnoreCase(providerName)) {
                loggerDiag.prepareDebug().msg("Using TracerRegistry implementation: " + r.getClass().getName())
                        .log();
                return r;
            }
        }
        // No provider matched the configured name; fall back to OpenTelemetry.
        TracerRegistry r = new OpenTelemetryRegistry();
        loggerDiag.prepareDebug().msg("Using Default TracerRegistry implementation: " + r.getClass().getName())
                .log();
        return r;
    }
}
