package com.fendenor.logger.attributes;

import com.fendenor.logger.AbstractLogger;
import com.fendenor.logger.utils.GuidGenerator;

import io.opentelemetry.api.trace.Span;

import org.apache.logging.log4j.ThreadContext;

public class TraceUuId {

    /**
     * Read once at class load, so changing the property afterwards has no effect.
     */
    public static boolean disableUUIDGenerate = AbstractLogger.getEnv("temn.logger.disable.uuid.generate", false);

    /**
     * An active OpenTelemetry span wins over any uuId stored in the thread context.
     */
    public static String get() {
        // if otel is used.
        if (Span.current().getSpanContext().isValid()) {
            return Span.current().getSpanContext().getTraceId();
        } else {
            // if otel is not used
            String traceId = ThreadContext.get("uuId");
            if (traceId != null) {
                return traceId;
            } else {
                // Generate a new uuid only if generation is not disabled and
                // none is set already.
                if (!disableUUIDGenerate)
                    return GuidGenerator.generate();
            }
        }
        // Reached only when generation is disabled and no id exists.
        return null;
    }

}
