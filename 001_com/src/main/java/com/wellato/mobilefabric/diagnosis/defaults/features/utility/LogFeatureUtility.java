/*
 * Reports Log4j diagnostics as text, built from a Configuration fetched once when the class loads
 * and kept for every call. The root-level and config-path getters read that configuration
 * directly. The root-appender and custom-logger getters both go through getLoggerInfo, which
 * renders one logger's appenders and level. Custom loggers are reported only after
 * addLoggersForDiagnosis has stored their names; until then that report is an empty map.
 */
package com.wellato.mobilefabric.diagnosis.defaults.features.utility;

import com.wellato.mobilefabric.logger.CustomRollingFileAppender;
import com.wellato.mobilefabric.logger.MfJdbcAppender;

import java.net.URI;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

/**
 * This class contains static methods for Log Feature class
 *
 */
public final class LogFeatureUtility {

    /**
     * The cast expects the Log4j core implementation behind the API, since only its LoggerContext
     * exposes getConfiguration.
     */
    private static Configuration config = ((LoggerContext) LogManager.getContext(false)).getConfiguration();

    private static String[] customLoggers;

    public static void addLoggersForDiagnosis(String[] loggers) {
        // The caller's array reference is kept as is, so later changes to its elements show up in
        // reports.
        customLoggers = loggers;
    }

    public static Object getRootLoggerLevel() {
        // toString gives the level name, for example "INFO".
        return config.getRootLogger().getLevel().toString();

    }

    public static Object getRootLoggerAppenders() {
        // The root LoggerConfig is named by the empty string, so the name check in getLoggerInfo
        // passes for it.
        return getLoggerInfo("");
    }

    public static Object getConfigPath() {
        URI configSourceURI = config.getConfigurationSource().getURI();
        // The URI is null when the configuration did not come from a located source, such as the
        // built-in default.
        return configSourceURI == null ? "Config Path not set or provided" : configSourceURI.toString();
    }

    /**
     * Despite the name, each value is the full appender-and-level text from getLoggerInfo.
     */
    public static Object getCustomLoggerLevels() {
        Map<String, String> loggersInfo = new HashMap<String, String>();
        if (Objects.isNull(customLoggers)) {
            // With no names registered this returns "{}".
            return loggersInfo.toString();
        }
        for (String logger : customLoggers) {
            String loggerInfo = getLoggerInfo(logger);
            // An unknown name gets getLoggerInfo's null result, which is replaced with this
            // message.
            loggersInfo.put(logger, loggerInfo != null ? loggerInfo : "No such Logger found");
        }
        // HashMap text is "{name=info, ...}" in no set order.
        return loggersInfo.toString();
    }

    private static String getLoggerInfo(String logger) {
        // Log4j returns the closest ancestor config for unknown names, falling back to root, so
        // only a config of the same name belongs to this logger.
        LoggerConfig loggerConfig = config.getLoggerConfig(logger);
        if (Objects.nonNull(loggerConfig) && loggerConfig.getName().equals(logger)) {
            String level = loggerConfig.getLevel().toString();
            StringBuilder loggerInfo = new StringBuilder();

            // For one plain appender "Console" at INFO, the result is " Appenders Details [  [
            // AppenderName : Console Level : INFO ] ".
            loggerInfo.append(" Appenders Details [ ");
            Map<String, Appender> appenders = loggerConfig.getAppenders();
            for (Map.Entry<String, Appender> entry : appenders.entrySet()) {
                String key = entry.getKey();
                Appender value = entry.getValue();
                StringBuilder appenderInfo = new StringBuilder();
                appenderInfo.append(" [ AppenderName : " + key);
                Class<? extends Appender> clazz = value.getClass();
                // Exact class comparison: subclasses of these appenders, and every other appender
                // type, contribute only their name.
                if (clazz == CustomRollingFileAppender.class) {
                    CustomRollingFileAppender fileAppender = ((CustomRollingFileAppender) value);
                    String filename = fileAppender.getManager().getFileName();
                    String filepattern = fileAppender.getFilePattern();
                    appenderInfo.append(" File Name : " + filename);
                    appenderInfo.append(" File Pattern : " + filepattern);
                    // Permissions are null when none are configured for the file, and then nothing
                    // is added.
                    Set<PosixFilePermission> permissions = fileAppender.getManager().getFilePermissions();
                    if (Objects.nonNull(permissions)) {
                        for (PosixFilePermission permission : permissions) {
                            appenderInfo.append(" File Permission : " + permission.toString());
                        }
                    }
                    String layout = fileAppender.getLayout().toString();
                    appenderInfo.append(" Layout : " + layout);
                    appenderInfo.append(" ] ");
                } else if (clazz == MfJdbcAppender.class) {
                    MfJdbcAppender jdbcAppender = (MfJdbcAppender) value;
                    String jdbcAppenderInfo = jdbcAppender.getManager().toString();
                    boolean isAppenderConnected = jdbcAppender.getManager().isRunning();
                    appenderInfo.append(" isJDBCAppenderConnected : " + isAppenderConnected);
                    appenderInfo.append("JDBCAppenderInfo : " + jdbcAppenderInfo);
                }
                loggerInfo.append(appenderInfo.toString());
            }

            loggerInfo.append(" Level : " + level);
            loggerInfo.append(" ] ");

            return loggerInfo.toString();
        }
        return null;
    }

    private LogFeatureUtility() {
    }
}
