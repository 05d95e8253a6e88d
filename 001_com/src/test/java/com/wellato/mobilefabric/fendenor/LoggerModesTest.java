/*
 * Drives the dimension logger through each logger mode and checks what reaches Log4j by attaching
 * a capturing appender to the root logger while a lambda runs. The capture helper collects
 * immutable copies of the events. dimensionAndText then pulls the dimension letter and the message
 * text out of whichever carrier the mode used: the formatted line, a MapMessage or the event's
 * context data. Three of the four tests set the mode through Configuration before logging. The
 * vanilla test uses a system property instead and clears it in finally so it does not leak into
 * later tests.
 */
package com.wellato.mobilefabric.fendenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.logger.ConstantKeyLogger;
import com.fendenor.logger.attributes.TenantId;
import com.fendenor.logger.data.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.message.MapMessage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The dimensional logger in the three logger modes: every dimension writes its line, map message
 * or context entries; a level below the threshold writes nothing. Also the thread context kept
 * across MDC lines, and audit and event lines in vanilla logging.
 */
class LoggerModesTest {

    /**
     * Group 1 is the single character after dim=", and group 2 is the quoted msg text later on the
     * same line, read up to its first double quote.
     */
    private static final Pattern TAG = Pattern.compile("dim=\"(.)\".*msg=\"([^\"]*)\"");

    @ParameterizedTest
    @ValueSource(strings = {ConstantKeyLogger.MODE_DEFAULT, ConstantKeyLogger.MODE_OPENTELEMETRY,
            ConstantKeyLogger.MODE_OPENTELEMETRY_MDC})
    void everyDimensionWritesInMode(String mode) {
        // Set before any logging, so every line below is written under this mode; the expected
        // list is the same in all three modes, and only where dim and text are read from differs.
        Configuration.set(ConstantKeyLogger.LOGGER_MODE, mode);
        List<LogEvent> events = capture(() -> {
            Logger logger = Logger.getLogger(LoggerModesTest.class);
            logger.W().warnLog(Logger.T, "warn");
            logger.E().errorLog(Logger.T, "error");
            logger.F().fatalLog(Logger.T, "fatal");
            logger.I().infoLog(Logger.T, "audit");
            logger.Ev().infoLog(Logger.T, "event");
            // The diagnostic dimension is reached through the library logger's forDiagnostic
            // builder with a module name, not through the dimension accessors on Logger.
            com.fendenor.logger.Logger.forDiagnostic().forModule("QF-Module", "l1").infoLog(Logger.T, "diagnostic");
            // capture raises the root level to INFO, so this debug line is expected to be absent
            // and the list ends at the diagnostic info line.
            com.fendenor.logger.Logger.forDiagnostic().forModule("QF-Module", "l1").debugLog(Logger.T, "hidden");
        });
        List<String> written = new ArrayList<>();
        for (LogEvent event : events) {
            // Each entry is the level, a space, then dimension and text; for example, the warn
            // call becomes "WARN A warn".
            written.add(event.getLevel() + " " + dimensionAndText(mode, event));
        }
        assertEquals(List.of("WARN A warn", "ERROR A error", "FATAL A fatal", "INFO T audit", "INFO E event",
                "INFO D diagnostic"), written);
    }

    @Test
    void tenantSetForTheRequestStaysAfterAnMdcLine() {
        Configuration.set(ConstantKeyLogger.LOGGER_MODE, ConstantKeyLogger.MODE_OPENTELEMETRY_MDC);
        // The tenant is set once, before both lines, so the checks below show that writing
        // MDC-mode lines neither drops it from later events nor clears it from the thread context.
        TenantId.set("t-main");
        List<LogEvent> events = capture(() -> {
            Logger logger = Logger.getLogger(LoggerModesTest.class);
            logger.W().warnLog(Logger.T, "first");
            logger.W().warnLog(Logger.T, "second");
        });
        assertEquals(2, events.size());
        for (LogEvent event : events) {
            assertEquals("t-main", event.getContextData().getValue("tenantId"));
        }
        assertEquals("t-main", ThreadContext.get("tenantId"));
    }

    @Test
    void vanillaLoggingWritesAuditAndEventAtInfo() {
        // Vanilla logging is switched by a system property rather than Configuration; finally
        // clears it so later tests in the same JVM run without it.
        System.setProperty(ConstantKeyLogger.KEY_ENABLE_VANILLA_LOGGING, "true");
        try {
            List<LogEvent> events = capture(() -> {
                Logger logger = Logger.getLogger(LoggerModesTest.class);
                logger.I().infoLog(Logger.T, "audit");
                logger.Ev().infoLog(Logger.T, "event");
            });
            assertEquals(2, events.size());
            for (LogEvent event : events) {
                // Audit and event lines, which come out as dimensions T and E in the mode test,
                // must both arrive at INFO here.
                assertEquals(Level.INFO, event.getLevel());
            }
        } finally {
            System.clearProperty(ConstantKeyLogger.KEY_ENABLE_VANILLA_LOGGING);
        }
    }

    @Test
    void builderMessageWithAnEmptyArgumentArrayIsWritten() {
        Configuration.set(ConstantKeyLogger.LOGGER_MODE, ConstantKeyLogger.MODE_DEFAULT);
        // An explicitly empty argument array goes to the builder's msg; the text is expected to be
        // written unchanged.
        List<LogEvent> events = capture(() -> Logger.getLogger(LoggerModesTest.class).Ev().prepareInfo()
                .msg("booked", new Object[0]).log());
        assertEquals(1, events.size());
        // In the default mode the fields are rendered into the formatted message, so the text is
        // found as msg="booked".
        assertTrue(events.get(0).getMessage().getFormattedMessage().contains("msg=\"booked\""));
    }

    /** Collects the events the root logger receives at INFO while the given code runs. */
    private static List<LogEvent> capture(Runnable lines) {
        // Filled by the anonymous appender below and returned once the lambda has run.
        List<LogEvent> events = new ArrayList<>();
        // No filter or layout, and ignoreExceptions is true; the name "capture" is what
        // removeAppender uses in finally.
        AbstractAppender capture = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                // toImmutable copies the event, because Log4j may reuse a mutable event object
                // after append returns.
                events.add(event.toImmutable());
            }
        };
        // An appender that is not started does not accept events, so it is started before it is
        // attached.
        capture.start();
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        // Attached straight to the root logger config with no level or filter, so events from any
        // logger that reaches root arrive here.
        context.getConfiguration().getRootLogger().addAppender(capture, null, null);
        // The root level is set to INFO on every call and is not restored afterwards, so it stays
        // for later tests.
        Configurator.setRootLevel(Level.INFO);
        try {
            lines.run();
        } finally {
            // Removed in finally so a failing lambda does not leave the appender collecting in
            // later tests.
            context.getConfiguration().getRootLogger().removeAppender("capture");
        }
        return events;
    }

    /** Reads dim and text from where the mode puts them: the line, the map message or the context. */
    private static String dimensionAndText(String mode, LogEvent event) {
        if (ConstantKeyLogger.MODE_OPENTELEMETRY.equals(mode)) {
            // In OpenTelemetry mode the message must be a MapMessage, and the text sits under the
            // key message rather than msg.
            MapMessage<?, ?> map = assertInstanceOf(MapMessage.class, event.getMessage());
            return map.get("dim") + " " + map.get("message");
        }
        if (ConstantKeyLogger.MODE_OPENTELEMETRY_MDC.equals(mode)) {
            // In MDC mode the dimension is carried in the event's context data, and the message is
            // the plain text.
            return event.getContextData().getValue("dim") + " " + event.getMessage().getFormattedMessage();
        }
        // Default mode: both fields are inside the formatted line, and TAG extracts them.
        Matcher line = TAG.matcher(event.getMessage().getFormattedMessage());
        // The formatted line is the failure message, so a line that does not match shows up in the
        // report.
        assertTrue(line.find(), event.getMessage().getFormattedMessage());
        return line.group(1) + " " + line.group(2);
    }
}
