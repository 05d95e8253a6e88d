package com.fendenor.logger.logging.facade;

import com.fendenor.logger.ConstantKeyLogger;
import com.fendenor.logger.Dimension;
import com.fendenor.logger.data.Configuration;
import com.fendenor.logger.pii.PIIRepository;

import java.io.File;
import java.util.ServiceLoader;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * Entry point of the facade: hands out engine loggers from the engine named by the
 * "temn.logger.engine" configuration (engines are registered as {@link LoggerEngine} services),
 * and holds the package-level and location switches.
 */
public final class LoggerFactory {

    private static final LoggerEngine engine = findEngine(Configuration.get(ConstantKeyLogger.KEY_PROP_LOGGER_ENGINE));
    private static final PIIRepository piiRepository = new PIIRepository();
    private static volatile boolean pkgLevelLogging = false;
    private static volatile boolean enableLocation = false;

    private LoggerFactory() {
    }

    private static LoggerEngine findEngine(String name) {
        for (LoggerEngine candidate : ServiceLoader.load(LoggerEngine.class, LoggerFactory.class.getClassLoader())) {
            if (candidate.getName().equals(name)) {
                return candidate;
            }
        }
        throw new IllegalStateException("No logger engine named " + name);
    }

    public static void init(String product, File configFile) {
        engine.init(product, configFile);
    }

    /**
     * Example: DIAGNOSTIC and "com.x.Foo" give "DIAGNOSTIC.com.x.Foo".
     */
    public static String getLoggerName(Dimension dim, String module) {
        return dim.name() + "." + module;
    }

    public static Logger getLogger(String name) {
        return engine.getLoggerFactory().getLogger(name);
    }

    public static Logger getLogger(String product, String name) {
        return engine.getLogger(product, name);
    }

    public static AbstractMDC getMDC() {
        return engine.getMDC();
    }

    public static PIIRepository getPIIRepository() {
        return piiRepository;
    }

    /**
     * Sets the level of the named logger in the running configuration; an unknown level name
     * gives DEBUG.
     */
    public static void changeLogLevel(String loggerName, String level) {
        Configurator.setLevel(loggerName, Level.toLevel(level));
    }

    public static boolean isPkgLevelLoggingEnabled() {
        return pkgLevelLogging;
    }

    public static void setPkgLevelLogging(boolean enabled) {
        pkgLevelLogging = enabled;
    }

    public static boolean isEnableLocation() {
        return enableLocation;
    }

    public static void setEnableLocation(boolean enabled) {
        enableLocation = enabled;
    }
}
