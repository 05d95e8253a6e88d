/*
 * Shared constants and helpers for the package. Blank names fall back to "QF", "Module" or
 * "SubModule", log4j levels map to the three dimension names, and span names are formatted for
 * Tracer. LoggerConfig objects are also built and registered on a log4j Configuration for
 * Logger.createLogger.
 */
package com.wellato.mobilefabric.fendenor;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

final class Utility {
	private static final String QF = "QF";
	private static final String CLASS_NAME = "ClassName";
	private static final String METHOD_NAME = "MethodName";
	private static final String SUB_MODULE = "SubModule";

	protected static final String DEFAULT_LABEL = QF;
	protected static final String DEFAULT_TAG = "TL";
	protected static final String DEFAULT_TAG_VALUE = "Log";
	protected static final String TAG_SEPARATOR = "-";
	protected static final String ENABLE_TEMN_METER = TemnMeterConstants.ENABLE_TEMN_METER;
	protected static final String ENABLE_TEMN_TRACER = "ENABLE_TEMN_TRACER";

	protected static final String TEMN_LOGGER_DIMENSION_DIAGNOSTIC = "DIAGNOSTIC";
	protected static final String TEMN_LOGGER_DIMENSION_AUDIT = "AUDIT";
	protected static final String TEMN_LOGGER_DIMENSION_ALERT = "ALERT";

	public static final String X_KONY_REQUESTID = "X-Kony-RequestId";
	public static final String MODULE = "Module";
	public static final String TRACER_NAME = "Traces";

	private Utility() {

	}

	protected static String getProductName() {
		return getProductName(null);
	}

	protected static String getProductName(final String productName) {
		// The blank check covers null, "" and whitespace; all three give "QF", and the same rule
		// applies to the module and sub-module helpers below.
		return StringUtils.isBlank(productName) ? QF : productName;
	}

	protected static String getModuleName(final String moduleName) {
		return StringUtils.isBlank(moduleName) ? MODULE : moduleName;
	}

	protected static String getSubModuleName(final String subModuleName) {
		return StringUtils.isBlank(subModuleName) ? SUB_MODULE : subModuleName;
	}

	public static String getSpanName(final String shortCode, final Class<?> clazz, final String methodName) {
		final String className = clazz != null ? clazz.getSimpleName() : CLASS_NAME;
		final String newMethodName = StringUtils.isBlank(methodName) ? METHOD_NAME : methodName;
		// The parts are concatenated with no separator, so short code "AUTH", class com.a.Foo and
		// method "run" give "[AUTH] Foo::run". A null class gives "ClassName" and a blank method
		// gives "MethodName".
		return StringUtils.join("[", shortCode, "]", " ", className, "::", newMethodName);
	}

	/**
	 * Maps a log4j level to a Fendenor dimension: TRACE and DEBUG go to DIAGNOSTIC, INFO to AUDIT,
	 * and all other levels to ALERT.
	 */
	protected static String translateLevel(final Level level) {

		// The switch compares level names, so a level such as ALL, OFF or a custom level falls to
		// the default; a null level throws NullPointerException from toString.
		switch (level.toString()) {
		case "TRACE":
			return TEMN_LOGGER_DIMENSION_DIAGNOSTIC;
		case "DEBUG":
			return TEMN_LOGGER_DIMENSION_DIAGNOSTIC;
		case "INFO":
			return TEMN_LOGGER_DIMENSION_AUDIT;
		case "WARN":
			return TEMN_LOGGER_DIMENSION_ALERT;
		case "ERROR":
			return TEMN_LOGGER_DIMENSION_ALERT;
		case "FATAL":
			return TEMN_LOGGER_DIMENSION_ALERT;
		default:
			return TEMN_LOGGER_DIMENSION_ALERT;
		}
	}

	protected static void removeLogLevel(Configuration config, final String loggerName) {
		if (Objects.nonNull(config.getLoggers().get(loggerName))) {
			config.removeLogger(loggerName);
		}
	}
	
	protected static void addAppendersToLoggerConfig(
			final LoggerConfig loggerConfig, final Appender[] loggerAppenders) {
		// Null entries are skipped, and each appender is attached with no level or filter of its
		// own.
		for(final Appender loggerAppender : loggerAppenders) {
			if(Objects.nonNull(loggerAppender)) {
				loggerConfig.addAppender(loggerAppender, null, null);
			}
		}
	}

	protected static void createLogger(final Configuration config, final String loggerName, final Level logLevel,
			final boolean additivity, final String includeLocation, final Appender[] appenders, final AppenderRef[] appenderRefs,
			final String defaultAppenderName) {
		// The default appender is looked up even when copied appenders are used; it is only
		// attached in the else branch.
		final Appender defaultAppender = config.getAppender(defaultAppenderName);
		final AppenderRef defaultAppenderRef = AppenderRef.createAppenderRef(defaultAppenderName, null, null);
		LoggerConfig loggerConfig = null;
		// When appenders are given, the caller's appender refs are used as they are, and each
		// non-null appender is attached directly.
		if (Objects.nonNull(appenders)) {
			loggerConfig = LoggerConfig.createLogger(additivity, logLevel, loggerName, includeLocation,
					appenderRefs, null, config, null);
			addAppendersToLoggerConfig(loggerConfig, appenders);
		} else {
			loggerConfig = LoggerConfig.createLogger(additivity, logLevel, loggerName, includeLocation,
					new AppenderRef[]{defaultAppenderRef}, null, config, null);
			// When the configuration has no appender under the default name, the new logger keeps
			// only a reference to that name and gets no attached appender.
			if (Objects.nonNull(defaultAppender)) {
				loggerConfig.addAppender(defaultAppender, null, null);
			}
		}
		// The config is registered under loggerName.
		config.addLogger(loggerName, loggerConfig);
	}
}
