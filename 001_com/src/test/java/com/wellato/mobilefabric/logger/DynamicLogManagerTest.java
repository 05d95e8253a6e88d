/*
 * Builds a DynamicLogManager keyed on one thread-context key and gives it criteria as JSON maps
 * from a level name to the values that match. The first test logs to a file from two threads and
 * keeps only this class's lines, so a level raised on one thread must not show on the other. The
 * second test reads the per-thread level through getThreadContextLevel after each match or reset.
 */
package com.wellato.mobilefabric.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.util.LogLevelConstants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Criteria given as JSON raise the level of a matching request only, the DynamicLogFilter
 * of the configuration lets its debug lines through, resetLevel ends it; malformed criteria are
 * reported and raise nothing.
 */
class DynamicLogManagerTest {

    /**
     * The thread-context key the manager stores its level under; getThreadContextLevel reads the
     * same key.
     */
    private static final String FILTER_KEY = "KONY_LOG_FILTER";

    @Test
    void matchingRequestWritesDebugUntilReset(@TempDir Path dir) throws IOException, InterruptedException {
        Path out = dir.resolve("l4.log");
        System.setProperty("logging.file", out.toString());
        Logger.initWithLog4J("Module", new File("src/test/resources/logging/dynamic-log4j2.xml"));
        Logger logger = Logger.getLogger(DynamicLogManagerTest.class);
        // The device criterion's JSON is incomplete, so adding it is expected to log a WARN with
        // the raw text and give no level for d1.
        DynamicLogManager manager = DynamicLogManager.create(FILTER_KEY)
                .add("user", "{\"DEBUG\":[\"alice\"],\"INFO\":[\"bob\"]}")
                .add("device", "{\"TRACE\":[\"d1\"");

        // Raises only the main thread's level; the worker below starts from its own context.
        manager.matchAndSetLevel("user", "alice");
        Thread otherRequest = new Thread(() -> {
            // bob maps to INFO and d1 hits the criterion that failed to parse, so the worker's
            // debug line is dropped.
            manager.matchAndSetLevel("user", "bob");
            manager.matchAndSetLevel("device", "d1");
            logger.D().debugLog(Logger.T, "debug bob");
            // Reset on the worker clears only the worker's level.
            manager.resetLevel();
        });
        otherRequest.start();
        otherRequest.join();
        logger.D().debugLog(Logger.T, "debug alice");
        // alice's level is DEBUG, so trace stays out and only one line is expected.
        logger.D().traceLog(Logger.T, "trace alice");
        manager.resetLevel();
        // After reset the main thread falls back and this debug line is dropped.
        logger.D().debugLog(Logger.T, "debug alice after reset");

        List<String> lines = Files.readAllLines(out);
        // Keeps this class's lines and reduces each to its level plus the msg text.
        List<String> written = lines.stream().filter(line -> line.contains(DynamicLogManagerTest.class.getName()))
                .map(line -> line.replaceAll("^(\\w+) .*msg=\"([^\"]*)\".*", "$1 $2")).collect(Collectors.toList());
        assertEquals(List.of("DEBUG debug alice"), written);
        // The warning is expected to show the JSON with its double quotes turned into single
        // quotes.
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("WARN ")
                && line.contains("Ignoring errror during parsing DynamicLogCriteria. JSON= {'TRACE':['d1'")), lines.toString());
    }

    @Test
    void levelOnlyGetsMoreVerboseAndResetOfOneCriterionFallsBackToTheOther() {
        DynamicLogManager manager = DynamicLogManager.create(FILTER_KEY).add("user", "{\"DEBUG\":[\"alice\"]}")
                .add(DynamicLogCriteriaHelper.buildClientOverrideLogCriteria(
                        DynamicLogManager.LOG_LEVEL_OVERRIDE_CRITERIA_NAME, true));
        // Override at info, then the user match at DEBUG: the thread level becomes the more
        // verbose of the two, DEBUG.
        manager.matchAndSetLevel(DynamicLogManager.LOG_LEVEL_OVERRIDE_CRITERIA_NAME, "info");
        // ALICE in capitals is expected to match alice.
        manager.matchAndSetLevel("user", "ALICE");
        assertEquals(Level.DEBUG, DynamicLogManager.getThreadContextLevel(FILTER_KEY));
        // A later, less verbose match (error) does not lower the level, so it stays DEBUG.
        manager.matchAndSetLevel(DynamicLogManager.LOG_LEVEL_OVERRIDE_CRITERIA_NAME, "error");
        assertEquals(Level.DEBUG, DynamicLogManager.getThreadContextLevel(FILTER_KEY));
        // trace is more verbose than DEBUG, so the level rises to TRACE.
        manager.matchAndSetLevel(DynamicLogManager.LOG_LEVEL_OVERRIDE_CRITERIA_NAME, "trace");
        assertEquals(Level.TRACE, DynamicLogManager.getThreadContextLevel(FILTER_KEY));

        // Resetting the override falls back to the criterion still matched, DEBUG from user.
        manager.resetCriteriaLevel(DynamicLogManager.LOG_LEVEL_OVERRIDE_CRITERIA_NAME);
        assertEquals(Level.DEBUG, DynamicLogManager.getThreadContextLevel(FILTER_KEY));
        manager.resetCriteriaLevel("user");
        // With no criterion left, the level is the default off level constant.
        assertEquals(LogLevelConstants.KONY_DEFAULT_OFF_LEVEL, DynamicLogManager.getThreadContextLevel(FILTER_KEY));
    }
}
