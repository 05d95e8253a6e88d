/*
 * Writes three lines through plain Log4j loggers into stage.log. A stage mapped to a logger's
 * package prints for that logger, and the custom stage prints for any other logger. A stage set
 * through DiagnosticContext appears in a second field.
 */
package com.wellato.mobilefabric.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StagePatternConverterTest {

    @TempDir
    static Path dir;

    @Test
    void printsStageOfLoggerPackageElseCustomStage() throws Exception {
        System.setProperty("plugins.dir", dir.toString());
        System.setProperty("log4j2.configurationFile", "plugins/stage-log4j2.xml");
        // This test class's logger is in the mapped package, so its line shows Deploy.
        StagePatternConverter.addStage("com.wellato.mobilefabric.logger", "Deploy");
        // The stage used for loggers in packages with no mapping.
        StagePatternConverter.setCustomStageName("Runtime");

        LogManager.getLogger(StagePatternConverterTest.class).info("mapped");
        LogManager.getLogger("com.other.Service").info("unmapped");
        // Set on the thread only before the third line, so the two earlier lines have an empty
        // middle field.
        DiagnosticContext.setStageName("Login");
        LogManager.getLogger("com.other.Service").info("in context");
        LogManager.shutdown();

        // Each line is expected as converter stage, context stage and message, separated by |.
        assertEquals(List.of("Deploy||mapped", "Runtime||unmapped", "Runtime|Login|in context"),
                Files.readAllLines(dir.resolve("stage.log")));
    }
}
