/*
 * Captures what the Logger wrapper writes for an info call and a debug call by attaching a writer
 * appender to the root logger of the current Log4j context. Both the class's own logger and its
 * AUDIT-prefixed counterpart are set to INFO. The debug call is therefore suppressed, and exactly
 * one line must appear, in the dim/level/comp/msg form with the placeholders filled in order. The
 * appender is removed in finally so that later tests do not capture output.
 */
package com.wellato.mobilefabric.fendenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.jupiter.api.Test;

class LoggerDefaultModeTest {

    @Test
    void writesTaggedLineWithArguments() {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        StringWriter out = new StringWriter();
        WriterAppender appender = WriterAppender.createAppender(
                PatternLayout.newBuilder().withPattern("%m%n").build(), null, out, "capture", false, true);
        appender.start();
        context.getConfiguration().getRootLogger().addAppender(appender, null, null);
        Configurator.setLevel(LoggerDefaultModeTest.class.getName(), Level.INFO);
        Configurator.setLevel("AUDIT." + LoggerDefaultModeTest.class.getName(), Level.INFO);
        try {
            Logger logger = Logger.getLogger(LoggerDefaultModeTest.class);
            // The two arguments fill the two placeholders in order, giving 'order 7 of ' followed
            // by the second argument.
            logger.I().infoLog(Logger.T, "order {} of {}", 7, "alice");
            // DEBUG is below the INFO level set above, so this line must not be written.
            logger.D().debugLog(Logger.T, "hidden {}", 1);

            String written = out.toString();
            assertEquals(1, written.lines().count(), written);
            assertTrue(written.startsWith("dim=\"T\",level=\"INFO\",comp=\"TEMN-QF-Module-"
                    + LoggerDefaultModeTest.class.getName() + "\""), written);
            assertTrue(written.contains("\"QF\":TL=\"Log\",msg=\"order 7 of alice\""), written);
        } finally {
            context.getConfiguration().getRootLogger().removeAppender("capture");
        }
    }
}
