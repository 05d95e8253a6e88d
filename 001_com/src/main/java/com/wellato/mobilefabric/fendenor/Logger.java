/*
 * Gives each class a Logger whose log4j logger and Fendenor sub-module are both named after that
 * class. Its accessors I, W, E, F, D and Ev check the log4j level on that logger, then return
 * either a real Fendenor dimension logger or the matching Dummy. The module part comes from the
 * static qualifiedModuleName, which initWithLog4J resets for all instances and each accessor reads
 * at call time. The static createLogger helpers edit a log4j Configuration, keeping one extra
 * logger per name, named after the Fendenor dimension of its level.
 */
package com.wellato.mobilefabric.fendenor;

import com.fendenor.logger.alert.Alert;
import com.fendenor.logger.audit.Audit;
import com.fendenor.logger.data.Line;
import com.fendenor.logger.diagnostics.Diagnostic;
import com.fendenor.logger.event.Event;
import com.fendenor.logger.logging.facade.LoggerFactory;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

/**
 * Facade over the Fendenor logger that checks the per-class log4j level first and falls back to a
 * no-op dimension object when the level is off.
 */
public final class Logger {

    private static final String TEMNLOGGER_LOG4J2_DELEGATE_OWNER = "com.fendenor.logger.logging.wrapper.log4j2";

    /**
     * Every instance shares this and reads it on each accessor call, so instances created before
     * initWithLog4J also see the new name. The default is "QF-Module": product "QF" and module
     * "Module" joined by "-".
     */
    private static String qualifiedModuleName = String.join(Utility.TAG_SEPARATOR, Utility.getProductName(),
            Utility.getModuleName(null));

    private org.apache.logging.log4j.Logger internalLog4JLogger = null;

    /**
     * The constructor overwrites this; "SubModule" is also what the constructor falls back to for
     * a null class.
     */
    private String subModuleName = Utility.getSubModuleName(null);

    /**
     * Bound to this class's own name, so the messages from initWithLog4J and createLogger pass the
     * same per-class level check as any caller's.
     */
    private static final Logger LOGGER = Logger.getLogger(Logger.class);

    /**
     * Default tag list for calls with no tags of their own: one entry labelled "QF" with tag "TL"
     * and value "Log". It is unmodifiable, so no caller can add to the shared list.
     */
    public static final List<Line.Entry> T = Collections.unmodifiableList(Arrays
            .asList(new Line().new Entry(Utility.DEFAULT_LABEL, Utility.DEFAULT_TAG, Utility.DEFAULT_TAG_VALUE)));

    public Audit I() {
        if (isLoggingAllowed(Level.INFO)) {
            return com.fendenor.logger.Logger.forAudit().forModule(qualifiedModuleName, subModuleName);
        }
        return new DummyAudit("", "");
    }

    public Alert W() {
        if (isLoggingAllowed(Level.WARN)) {
            return com.fendenor.logger.Logger.forAlert().forModule(qualifiedModuleName, subModuleName);
        }
        return new DummyAlert("", "");
    }

    public Alert E() {
        if (isLoggingAllowed(Level.ERROR)) {
            return com.fendenor.logger.Logger.forAlert().forModule(qualifiedModuleName, subModuleName);
        }
        return new DummyAlert("", "");
    }

    public Alert F() {
        if (isLoggingAllowed(Level.FATAL)) {
            return com.fendenor.logger.Logger.forAlert().forModule(qualifiedModuleName, subModuleName);
        }
        return new DummyAlert("", "");
    }

    /**
     * With the class's log4j level at TRACE or DEBUG this returns the real Diagnostic. At INFO or
     * above it returns the dummy, so traceLog, debugLog and infoLog through D() are all dropped.
     */
    public Diagnostic D() {
        if (isLoggingAllowed(Level.DEBUG)) {
            return com.fendenor.logger.Logger.forDiagnostic().forModule(qualifiedModuleName, subModuleName);
        }
        return new DummyDiagnostic("", "");
    }

    public Event Ev() {
        if (isLoggingAllowed(Level.INFO)) {
            return com.fendenor.logger.Logger.forEvent().forModule(qualifiedModuleName, subModuleName);
        }
        return new DummyEvent("", "");
    }

    /**
     * The qualified name is recomputed before LoggerFactory.init, so init and every later accessor
     * call use it. For example, "orders" gives "QF-orders", and a null or blank name gives
     * "QF-Module".
     */
    public static void initWithLog4J(final String moduleName, File log4jXmlConfigFile) {
        qualifiedModuleName = String.join(Utility.TAG_SEPARATOR, Utility.getProductName(),
                Utility.getModuleName(moduleName));
        LoggerFactory.init(qualifiedModuleName, log4jXmlConfigFile);
        LoggerFactory.changeLogLevel(TEMNLOGGER_LOG4J2_DELEGATE_OWNER, Level.ALL.toString());
        LoggerFactory.setPkgLevelLogging(true);
        LoggerFactory.setEnableLocation(true);
        // Sent through LOGGER.E(), so it appears only if ERROR is enabled for this class's log4j
        // logger.
        LOGGER.E().errorLog(T, "Initialized Logger");
    }


    public static Logger getLogger(final Class<?> clazz) {
        return new Logger(clazz);
    }

    /**
     * The class name serves as both the Fendenor sub-module and the log4j logger name. That is
     * what lets per-class log4j levels decide whether the accessors hand back real or dummy
     * loggers.
     */
    private Logger(final Class<?> clazz) {
        subModuleName = Utility.getSubModuleName(clazz != null ? clazz.getName() : null);
        internalLog4JLogger = LogManager.getLogger(subModuleName);
    }

    private boolean isLoggingAllowed(final Level expectedLevel) {
        return internalLog4JLogger.isEnabled(expectedLevel);
    }

    public static void removeLogLevel(Configuration config, final String loggerName) {
        Utility.removeLogLevel(config, loggerName);
    }

    /**
     * Removes all three dimension loggers for the name, for example "DIAGNOSTIC.com.x",
     * "AUDIT.com.x" and "ALERT.com.x". Afterwards only the one createLogger adds back for the new
     * level exists; names that are absent are skipped.
     */
    public static void removePreviousDimensionLoggers(Configuration config, final String loggerName) {
        removeLogLevel(config, Utility.TEMN_LOGGER_DIMENSION_DIAGNOSTIC + "." + loggerName);
        removeLogLevel(config, Utility.TEMN_LOGGER_DIMENSION_AUDIT + "." + loggerName);
        removeLogLevel(config, Utility.TEMN_LOGGER_DIMENSION_ALERT + "." + loggerName);
    }

    public static void updateLogLevel(final String loggerName, final String logLevel) {
        LoggerFactory.changeLogLevel(loggerName, logLevel);
    }

    /**
     * For example, Level.INFO with "com.x" gives "AUDIT.com.x".
     */
    public static String getDimensionLoggerName(final Level level, final String loggerName) {
        final String dimension = Utility.translateLevel(level);
        return StringUtils.join(new Object[]{dimension, ".", loggerName});
    }

    public static void createLogger(Configuration config, final String loggerName, final Level logLevel,
            final boolean additivity, final String includeLocation,
            final String defaultAppenderName) {
        // Existing logger: its level changes through LoggerFactory and the old dimension loggers
        // are dropped. The new dimension logger copies the existing logger's appenders and
        // appender refs instead of using the default appender.
        if (Objects.nonNull(config.getLoggers().get(loggerName))) {
            updateLogLevel(loggerName, logLevel.toString());
            removePreviousDimensionLoggers(config, loggerName);
            final Appender[] appenders =
                    config.getLoggers().get(loggerName).getAppenders().values().toArray(new Appender[0]);
            final AppenderRef[] appenderRefs =
                    config.getLoggers().get(loggerName).getAppenderRefs().toArray(new AppenderRef[0]);
            Utility.createLogger(config, getDimensionLoggerName(logLevel, loggerName), logLevel, additivity,
                    includeLocation,
                    appenders, appenderRefs, defaultAppenderName);
            LOGGER.D().debugLog(Logger.T, "updated Logger with name {} to LogLevel {}", loggerName,
                    logLevel);
        } else {
            // New logger: the base logger and then its dimension logger are both created with only
            // the default appender.
            Utility.createLogger(config, loggerName, logLevel, additivity, includeLocation, null, null,
                    defaultAppenderName);
            Utility.createLogger(config, getDimensionLoggerName(logLevel, loggerName), logLevel, additivity,
                    includeLocation,
                    null, null, defaultAppenderName);
            LOGGER.D().debugLog(Logger.T, "created a new Logger with name {} and LogLevel {}",
                    loggerName, logLevel);
        }
    }
}
