/*
 * Builds facade loggers backed by Log4j 2. The logger comes either from the Log4j context tied to
 * the calling thread's context class loader or from a context configured by a given file. Log4j's
 * own status messages are switched off when the class loads.
 */
package com.fendenor.logger.logging.wrapper.log4j2;

import com.fendenor.logger.logging.facade.AbstractLoggerFactory;
import com.fendenor.logger.logging.facade.Logger;

import java.io.File;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.status.StatusLogger;

public class LoggerFactoryLog4j2 extends AbstractLoggerFactory {


    static {
        // Log4j status messages silent
        StatusLogger.getLogger().setLevel(Level.OFF);
    }

    @Override
    public Logger getLogger(String name) {
        org.apache.logging.log4j.Logger delegate = LogManager
                .getContext(Thread.currentThread().getContextClassLoader(), false).getLogger(name);
        return new LoggerLog4j2(delegate);
    }

    @Override
    public Logger getLogger(String name, File configurationFile) {
        // Asks Log4j for a context named after the logger and configured from the file's URI,
        // independent of the thread's class loader.
        org.apache.logging.log4j.Logger delegate = LogManager
                .getContext(null, false, name, configurationFile.toURI(), name).getLogger(name);
        return new LoggerLog4j2(delegate);
    }
}
