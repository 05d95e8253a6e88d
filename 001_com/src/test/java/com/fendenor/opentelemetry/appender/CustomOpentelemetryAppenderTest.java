/*
 * Checks end to end that a message logged through the project's Logger leaves as an OTLP log
 * record: the test starts a local receiver, points the exporter at it through system properties,
 * initializes logging from a test log4j2 configuration, logs one formatted message and checks the
 * exported record's severity and attributes.
 */
package com.fendenor.opentelemetry.appender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.mobilefabric.fendenor.Logger;

import io.opentelemetry.collector.OtlpReceiver;
import io.opentelemetry.proto.common.v1.KeyValue;
import io.opentelemetry.proto.logs.v1.LogRecord;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class CustomOpentelemetryAppenderTest {

    @Test
    void exportsDimensionLoggerRecordsToTheConfiguredReceiver() throws Exception {
        OtlpReceiver receiver = OtlpReceiver.start(0);
        try {
            System.setProperty("temn.logger.exporter.host", "127.0.0.1");
            // Port 0 lets the receiver take a free port, which is known only after start and so is
            // passed on here as a property.
            System.setProperty("temn.logger.exporter.port", String.valueOf(receiver.port()));
            File config = new File(getClass().getResource("/plugins/otel-log4j2.xml").toURI());
            System.setProperty("log4j2.configurationFile", config.getPath());
            Logger.initWithLog4J("Export", config);

            Logger.getLogger(CustomOpentelemetryAppenderTest.class).I().infoLog(Logger.T, "order {} shipped", 42);

            // More than one record can arrive, so the wanted one is found by its formatted body
            // "order 42 shipped"; if none matches, the assertion error lists all records received.
            List<LogRecord> records = receiver.awaitLogRecords(2, 10000);
            LogRecord record = records.stream().filter(r -> r.getBody().getStringValue().equals("order 42 shipped"))
                    .findFirst().orElseThrow(() -> new AssertionError(records));
            Map<String, String> attributes = record.getAttributesList().stream()
                    .collect(Collectors.toMap(KeyValue::getKey, kv -> kv.getValue().getStringValue()));
            assertEquals("INFO", record.getSeverityText());
            assertEquals("Log", attributes.get("TL"), attributes.toString());
            assertTrue(attributes.get("comp").endsWith(CustomOpentelemetryAppenderTest.class.getName()),
                    attributes.toString());
        } finally {
            receiver.stop();
        }
    }
}
