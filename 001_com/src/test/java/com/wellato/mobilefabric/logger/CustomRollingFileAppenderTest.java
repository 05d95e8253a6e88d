/*
 * Points Log4j at a rolling-file configuration under a temporary directory and writes thirty
 * padded lines. After shutdown it checks that the newest line is in app.log and the oldest was
 * rolled into app-1.log.
 */
package com.wellato.mobilefabric.logger;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.mobilefabric.fendenor.Logger;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomRollingFileAppenderTest {

    @TempDir
    static Path dir;

    @Test
    void writesAndRollsByFilePattern() throws Exception {
        // The rolling configuration is expected to write under plugins.dir, which is set to the
        // JUnit temporary directory.
        System.setProperty("plugins.dir", dir.toString());
        System.setProperty("log4j2.configurationFile", "plugins/rolling-log4j2.xml");
        Logger logger = Logger.getLogger(CustomRollingFileAppenderTest.class);
        for (int i = 0; i < 30; i++) {
            logger.I().infoLog(Logger.T, "line {} of the rolling file test, padded to take some room", i);
        }
        // Shutdown flushes and closes the appenders, so the files are complete when they are read.
        LogManager.shutdown();

        assertTrue(Files.readString(dir.resolve("app.log")).contains("line 29 of"));
        String rolled = Files.readString(dir.resolve("app-1.log"));
        // The rolled file must hold the first line and not the last, which shows that a rollover
        // happened during the run.
        assertTrue(rolled.contains("line 0 of") && !rolled.contains("line 29 of"), rolled);
    }
}
