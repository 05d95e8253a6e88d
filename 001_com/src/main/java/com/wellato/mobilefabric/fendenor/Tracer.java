/*
 * Keeps tracing state per thread. initializeTracer stores an optional tracer, the request id and
 * the resolved module, createSpan starts spans named and tagged from that state, and destroyTracer
 * clears it. The tracer exists only when the ENABLE_TEMN_TRACER system property is true at
 * initialization. Otherwise, or on a thread never initialized, createSpan returns an empty
 * Optional and stopSpan does nothing. The state stays on the thread until destroyTracer runs.
 */
package com.wellato.mobilefabric.fendenor;

import com.fendenor.tracer.TemnSpan;
import com.fendenor.tracer.TemnTracer;
import com.fendenor.tracer.TemnTracerRegistry;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

public final class Tracer {

    private static final ThreadLocal<Optional<TemnTracer>> TRACER = new ThreadLocal<>();

    private static final ThreadLocal<String> REQUEST_ID = new ThreadLocal<>();

    private static final ThreadLocal<QFModule> MODULE_NAME = new ThreadLocal<>();

    public static void initializeTracer(final String moduleName, final String requestId) {

        // Clears anything left from an earlier request on this thread before the three values are
        // set together.
        destroyTracer();

        TRACER.set(getTemnTracer());
        REQUEST_ID.set(requestId);
        MODULE_NAME.set(QFModule.getOrDefault(moduleName));
    }

    public static Optional<TemnSpan> createSpan(final Class<?> clazz, final String methodName) {
        // TRACER is null on threads that never called initializeTracer. When it is set,
        // MODULE_NAME was set in the same call, so getShortCode has a module to read.
        if (Objects.nonNull(TRACER.get()) && TRACER.get().isPresent()) {
            final TemnSpan span = TRACER.get().get()
                    .startSpan(Utility.getSpanName(MODULE_NAME.get().getShortCode(), clazz, methodName));
            // A null request id becomes "", so the tag is always set to a string.
            addTags(Optional.ofNullable(span), StringUtils.stripToEmpty(REQUEST_ID.get()),
                    MODULE_NAME.get().getModuleName());
            return Optional.ofNullable(span);
        }

        return Optional.empty();
    }

    public static void stopSpan(final Optional<TemnSpan> spanOptional) {
        spanOptional.ifPresent(span -> span.stopSpan());
    }

    public static void destroyTracer() {
        TRACER.remove();
        REQUEST_ID.remove();
        MODULE_NAME.remove();
    }

    private static Optional<TemnTracer> getTemnTracer() {
        // Boolean.getBoolean is true only when the property reads "true" in any case; an unset
        // property gives an empty Optional.
        return Boolean.getBoolean(Utility.ENABLE_TEMN_TRACER)
                ? Optional.of(TemnTracerRegistry.getTracer(Utility.getProductName(), Utility.TRACER_NAME))
                : Optional.empty();
    }

    private static void addTags(final Optional<TemnSpan> optionalSpan, final String requestId,
            final String moduleName) {
        optionalSpan.ifPresent(span -> {
            span.tag(Utility.X_KONY_REQUESTID, requestId);
            span.tag(Utility.MODULE, moduleName);
        });
    }

    private Tracer() {
        // private constructor
    }

    public enum QFModule {

        Integration("Integration", "INTG"), Auth("Auth", "AUTH"), Unknown("Unknown", "");

        @Getter
        private String moduleName;
        @Getter
        private String shortCode;

        private QFModule(final String moduleName, final String shortCode) {
            this.moduleName = moduleName;
            this.shortCode = shortCode;
        }

        public static QFModule getOrDefault(final String moduleName) {
            // The match is exact and case-sensitive, so "Auth" gives AUTH while "auth" or null
            // gives Unknown. Unknown's empty short code yields span names like "[] Foo::run".
            return Arrays.stream(QFModule.values()).filter(qfModule -> StringUtils.equals(qfModule.getModuleName(), moduleName)).findAny().orElse(Unknown);
        }
    }
}
