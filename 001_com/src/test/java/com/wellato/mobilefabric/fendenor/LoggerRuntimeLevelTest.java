/*
 * Runs the logger against a Log4j file configuration and reads the written file back to see which
 * lines survive each runtime level change. The first test interleaves Logger's static level
 * helpers with LoggerContext.updateLoggers, which follows each createLogger and removal so running
 * loggers see the change; updateLogLevel is called without it. The second test works on a fresh
 * engine instance alone and checks only object identity.
 */
package com.wellato.mobilefabric.fendenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.fendenor.logger.logging.wrapper.log4j2.Log4jLoggerEngine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * initWithLog4J loads the given configuration; createLogger, updateLogLevel and
 * removeLogLevel change what a class's dimension loggers write; resetting a product drops its
 * cached loggers.
 */
class LoggerRuntimeLevelTest {

    private static final String NAME = LoggerRuntimeLevelTest.class.getName();

    @Test
    void initLoadsConfigurationAndLevelsChangeAtRunTime(@TempDir Path dir) throws IOException {
        Path out = dir.resolve("l2.log");
        // The output path is passed as a system property before initWithLog4J, and the file read
        // at the end is expected to be where the configuration writes.
        System.setProperty("logging.file", out.toString());
        // The product name Payments appears in the comp prefix expected at the end.
        Logger.initWithLog4J("Payments", new File("src/test/resources/logging/init-log4j2.xml"));
        Logger logger = Logger.getLogger(LoggerRuntimeLevelTest.class);
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        Configuration config = context.getConfiguration();

        // Not in the expected list, so before createLogger this class writes nothing to the file.
        logger.I().infoLog(Logger.T, "info before");
        Logger.createLogger(config, NAME, Level.INFO, false, "true", "File");
        context.updateLoggers();
        logger.I().infoLog(Logger.T, "info after create");
        // Dropped, because the logger just created is at INFO.
        logger.D().debugLog(Logger.T, "debug at info");

        // Creating again for the same name at DEBUG replaces the INFO level, so the next debug
        // line appears.
        Logger.createLogger(config, NAME, Level.DEBUG, false, "true", "File");
        context.updateLoggers();
        logger.D().debugLog(Logger.T, "debug after raise");

        // Takes the level as text and applies it without an updateLoggers call; afterwards info is
        // dropped and error is kept.
        Logger.updateLogLevel(NAME, "ERROR");
        logger.I().infoLog(Logger.T, "info at error");
        logger.E().errorLog(Logger.T, "error at error");

        // Removing the level and the earlier dimension loggers, then calling updateLoggers, leaves
        // debug dropped and warn written.
        Logger.removeLogLevel(config, NAME);
        Logger.removePreviousDimensionLoggers(config, NAME);
        context.updateLoggers();
        logger.D().debugLog(Logger.T, "debug after remove");
        logger.W().warnLog(Logger.T, "warn after remove");

        // Each line becomes its first space-separated token (the level) plus the comp and msg
        // values taken by the regex.
        List<String> lines = Files.readAllLines(out).stream()
                .map(line -> line.split(" ")[0] + " " + line.replaceAll(".*comp=\"([^\"]*)\".*msg=\"([^\"]*)\".*", "$1 $2"))
                .collect(Collectors.toList());
        String comp = "TEMN-QF-Payments-";
        // The first line is the logger's own ERROR from init, under Logger's class name rather
        // than this test's.
        assertEquals(List.of("ERROR " + comp + Logger.class.getName() + " Initialized Logger",
                "INFO " + comp + NAME + " info after create",
                "DEBUG " + comp + NAME + " debug after raise",
                "ERROR " + comp + NAME + " error at error",
                "WARN " + comp + NAME + " warn after remove"), lines);
    }

    @Test
    void resetOfAProductDropsItsCachedLoggers() {
        Log4jLoggerEngine engine = new Log4jLoggerEngine();
        com.fendenor.logger.logging.facade.Logger before = engine.getLogger("Payments", NAME);
        // After reset, the same product and name give a different instance, showing that the
        // cached entry was dropped.
        engine.reset("Payments");
        assertNotSame(before, engine.getLogger("Payments", NAME));
    }
}
