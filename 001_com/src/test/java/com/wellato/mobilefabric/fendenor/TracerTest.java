/*
 * Starts an in-process OTLP receiver on a free port, points the tracer at it through system
 * properties, and checks span creation first with the tracer flag off, then on. Spans are created,
 * tagged and stopped through the static Tracer API between initializeTracer and destroyTracer.
 * They are then read back from the receiver as protobuf Span messages and matched by name. The
 * attribute helper looks up a span attribute by key and fails the test if it is absent.
 */
package com.wellato.mobilefabric.fendenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.tracer.TemnSpan;

import io.opentelemetry.collector.OtlpReceiver;
import io.opentelemetry.proto.common.v1.AnyValue;
import io.opentelemetry.proto.common.v1.KeyValue;
import io.opentelemetry.proto.trace.v1.Span;

import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class TracerTest {

    @Test
    void enabledTracerExportsNestedTaggedSpansAndDisabledMakesNone() throws Exception {
        // Port 0 lets the receiver pick a free port, read back through port().
        OtlpReceiver receiver = OtlpReceiver.start(0);
        try {
            System.setProperty("temn.tracer.host", "127.0.0.1");
            System.setProperty("temn.tracer.port", String.valueOf(receiver.port()));

            // The enabling property is not yet set, so createSpan is expected to return an empty
            // Optional.
            Tracer.initializeTracer("Integration", "req-off");
            assertEquals(Optional.empty(), Tracer.createSpan(TracerTest.class, "off"));
            Tracer.destroyTracer();

            // Set only after the disabled round was destroyed, so the second initializeTracer
            // starts enabled.
            System.setProperty("ENABLE_TEMN_TRACER", "true");
            Tracer.initializeTracer("Integration", "req-1");
            Optional<TemnSpan> outer = Tracer.createSpan(TracerTest.class, "outer");
            outer.get().tag("order", 7L);
            // Created while outer is still open, so it is expected to become outer's child in the
            // same trace.
            Optional<TemnSpan> inner = Tracer.createSpan(TracerTest.class, "inner");
            Tracer.stopSpan(inner);
            Tracer.stopSpan(outer);
            Tracer.destroyTracer();
            // After destroyTracer, createSpan yields empty again even though the flag is still
            // set.
            assertEquals(Optional.empty(), Tracer.createSpan(TracerTest.class, "destroyed"));

            // Waits for two exported spans with 30_000 as the limit given to the receiver; the
            // size check then reports what actually arrived.
            List<Span> spans = receiver.awaitSpans(2, 30_000);
            assertEquals(2, spans.size(), spans::toString);
            // toMap throws on a duplicate key, so two spans with the same name would fail here.
            Map<String, Span> byName = spans.stream().collect(Collectors.toMap(Span::getName, span -> span));
            // Names are expected as a bracketed INTG prefix, the simple class name, :: and the
            // name given to createSpan.
            Span exportedOuter = byName.get("[INTG] TracerTest::outer");
            Span exportedInner = byName.get("[INTG] TracerTest::inner");
            // An empty parent id marks outer as a root span.
            assertTrue(exportedOuter.getParentSpanId().isEmpty());
            assertEquals(exportedOuter.getSpanId(), exportedInner.getParentSpanId());
            assertEquals(exportedOuter.getTraceId(), exportedInner.getTraceId());
            // getTracerID on the wrapper is expected to equal the exported trace id bytes in
            // lower-case hex.
            assertEquals(outer.get().getTracerID(), HexFormat.of().formatHex(exportedInner.getTraceId().toByteArray()));
            // The request id given to initializeTracer is expected on the inner span as well.
            assertEquals("req-1", attribute(exportedInner, "X-Kony-RequestId").getStringValue());
            assertEquals("Integration", attribute(exportedOuter, "Module").getStringValue());
            assertEquals(7L, attribute(exportedOuter, "order").getIntValue());
        } finally {
            // Stopped in finally so a failed assertion does not leave the receiver running.
            receiver.stop();
        }
    }

    /**
     * Returns the value of the first attribute with the given key, failing with the span printed
     * if none matches.
     */
    private static AnyValue attribute(Span span, String key) {
        return span.getAttributesList().stream().filter(kv -> kv.getKey().equals(key)).findFirst()
                .map(KeyValue::getValue).orElseThrow(() -> new AssertionError(key + " missing on " + span));
    }
}
