/*
 * Wraps a facade logger looked up by product and module names, and writes a structured Line in one
 * of three shapes, chosen on each call from the configured logging mode. The shapes are a
 * flattened text line, a key/value map with the text under its own key, or thread-context entries
 * around a plain message. Subclasses also get level shortcuts that pass a throwable only when one
 * is given, an enabled check and a caller-location lookup. Static getEnv helpers read a system
 * property first, then an environment variable, then a default.
 */
package com.fendenor.logger;

import static com.fendenor.logger.ConstantKeyLogger.LEVEL;
import static com.fendenor.logger.ConstantKeyLogger.LOGGER_MODE;
import static com.fendenor.logger.ConstantKeyLogger.MAP_MESSAGE_KEY;
import static com.fendenor.logger.ConstantKeyLogger.MESSAGE;
import static com.fendenor.logger.ConstantKeyLogger.MODE_DEFAULT;
import static com.fendenor.logger.ConstantKeyLogger.MODE_OPENTELEMETRY;
import static com.fendenor.logger.ConstantKeyLogger.MODE_OPENTELEMETRY_MDC;

import com.fendenor.logger.data.Configuration;
import com.fendenor.logger.data.Line;
import com.fendenor.logger.logging.facade.LoggerFactory;
import com.fendenor.logger.logging.facade.MDCCloseable;
import com.fendenor.logger.logging.wrapper.log4j2.contextdata.LineContextDataProvider;
import com.fendenor.logger.pii.PIIProcessor;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Common abstract logger
 */
public abstract class AbstractLogger {

    private com.fendenor.logger.logging.facade.Logger loggerImpl;
    protected String productName = null;
    protected String moduleName = null;
    public static final String DEFAULT_PREFIX = "TEMN";
    /**
     * Holds no entries of its own and is built with the system properties as defaults, so
     * getProperty here resolves to a system property value.
     */
    private static final Properties props = new Properties(System.getProperties());
    /**
     * Static, so every constructor call rewrites this one flag for all loggers with the current
     * setting; only the text true, in any letter case, turns it on.
     */
    protected static boolean disableUUIDGenerate = false;

    /**
     * A null product selects the single-argument factory lookup; otherwise the logger is looked up
     * under both the product and the name built from the dimension and module.
     */
    protected AbstractLogger(Dimension dim, String product, String module) {
        String loggerName = LoggerFactory.getLoggerName(dim, module);
        if (product != null) {
            loggerImpl = LoggerFactory.getLogger(product, loggerName);
        } else {
            loggerImpl = LoggerFactory.getLogger(loggerName);
        }
        disableUUIDGenerate = getEnv("temn.logger.disable.uuid.generate", false);
    }

    protected String formatMessage(String format, Object[] arguments) {
        return PIIProcessor.formatMessage(format, arguments);
    }

    /**
     * The mode is read again for each test, and a mode that matches none of the three names,
     * including an unset one, throws a RuntimeException instead of logging.
     */
    protected void logDelegate(Level level, Line line, Throwable t) {
    	 if (MODE_DEFAULT.equals(Configuration.get(LOGGER_MODE))) {
            logMessageWithTags(level, line, t);
        } else if (MODE_OPENTELEMETRY.equals(Configuration.get(LOGGER_MODE))) {
            logMessageWithMapMessage(level, line, t);
        } else if(MODE_OPENTELEMETRY_MDC.equals(Configuration.get(LOGGER_MODE))) {
        	logMessageWithThreadContext(level, line, t);
        } else {
            throw new RuntimeException("Invalid logging mode: " + Configuration.get(LOGGER_MODE));
        }
    }

    private void logMessageWithTags(Level level, Line line, Throwable t) {
        loggerImpl.log(level, null, line.flatten(), t);
    }

    protected void logDelegate(Level level, String lineBuffer, Throwable t) {
        loggerImpl.log(level, null, lineBuffer, t);
    }
    
    protected void logMessageWithThreadContext(Level level, Line line, Throwable t) {
    	// Tags are swapped into the context data provider before logging and restored in the
    	// finally block even if logging throws; the MDC entries are undone first, when the
    	// try-with-resources closes.
    	Line backupLine = LineContextDataProvider.setTagsWithBackup(line);
    	Map<String, String> lineMap = new HashMap<>();
        for (Line.Entry entry : line.getEntries()) {
            // Entries keyed msg or level, and any with a null key or value, are left out, so only
            // tags reach the MDC.
            if (!MESSAGE.equals(entry.getKey()) && !LEVEL.equals(entry.getKey()) && entry.getValue() != null && entry.getKey() != null) {
            	lineMap.put(entry.getKey(), entry.getValue());
            }
        }
        
        // Closing the MDC wrapper puts back what the context held before this line.
        try(MDCCloseable instance = new MDCCloseable()) {
        	instance.putAll(lineMap);
        	loggerImpl.log(level, null, line.getValue(MESSAGE), t);
        }
		finally {
			LineContextDataProvider.setTags(backupLine);
		}
    }

    /**
     * Skips the msg and level entries and any null key or value, so only tags go into the map.
     */
    private void logMessageWithMapMessage(Level level, Line line, Throwable t) {
        Map<String, String> mapMessage = new HashMap<>();
        for (Line.Entry entry : line.getEntries()) {
            if (!MESSAGE.equals(entry.getKey()) && !LEVEL.equals(entry.getKey()) && entry.getValue() != null && entry.getKey() != null) {
                mapMessage.put(entry.getKey(), entry.getValue());
            }
        }
        // Put after the loop, so a tag that is itself named message is replaced by the line's
        // text.
        mapMessage.put(MAP_MESSAGE_KEY, line.getValue(MESSAGE));

        loggerImpl.log(level, null, mapMessage, t);
    }
    
    protected void logInfo(String line) {
        loggerImpl.info(line);
    }

    /**
     * With a null throwable the one-argument call is used; the debug, warn, error, fatal and trace
     * methods below follow the same rule.
     */
    protected void logInfo(String line, Throwable t) {
        if (t != null) {
            loggerImpl.info(line, t);
        } else {
            loggerImpl.info(line);
        }
    }

    protected void logDebug(String line, Throwable t) {
        if (t != null) {
            loggerImpl.debug(line, t);
        } else {
            loggerImpl.debug(line);
        }
    }

    protected void logWarn(String line, Throwable t) {
        if (t != null) {
            loggerImpl.warn(line, t);
        } else {
            loggerImpl.warn(line);
        }
    }

    protected void logError(String line, Throwable t) {
        if (t != null) {
            loggerImpl.error(line, t);
        } else {
            loggerImpl.error(line);
        }
    }

    protected void logFatal(String line, Throwable t) {
        if (t != null) {
            loggerImpl.fatal(line, t);
        } else {
            loggerImpl.fatal(line);
        }
    }

    protected void logTrace(String line, Throwable t) {
        if (t != null) {
            loggerImpl.trace(line, t);
        } else {
            loggerImpl.trace(line);
        }
    }

    protected boolean isEnabled(Level level) {
        // When package-level logging is on and this logger supports it, every level counts as
        // enabled and the level itself is not checked.
        if (LoggerFactory.isPkgLevelLoggingEnabled() && loggerImpl.isPkgLogLevelSupported()) {
            return true;
        }

        return loggerImpl.isEnabled(level, null);
    }

    /**
     * Method retrieves the calling class name and method name
     *
     * @param depth depth to backtrack to find caller
     * @return name of the caller.
     */
    protected String getCallerName(int depth) {

        if (!LoggerFactory.isEnableLocation()) {
            return "N/A";
        }

        String className = null;
        String methodName = null;
        String lineNumber = null;

        try {
            // Index 0 is this method and 1 its direct caller; a depth beyond the stack throws, the
            // empty catch swallows it, and each part then shows N/A.
            StackTraceElement elementStack = new Throwable().getStackTrace()[depth];
            className = elementStack.getClassName();

            methodName = elementStack.getMethodName();
            lineNumber = String.valueOf(elementStack.getLineNumber());
        } catch (Exception e) {

        }
        String msg = className != null ? className : "N/A";
        msg = msg.concat(":");
        msg = msg.concat((methodName != null ? methodName : "N/A"));
        msg = msg.concat(":");
        msg = msg.concat(lineNumber != null ? lineNumber : "N/A");

        return msg;
    }

    /**
     * A system property wins over an environment variable of the same key; the result is null when
     * neither is set.
     */
    public static String getEnv(String key) {
        String ret = props.getProperty(key);
        if (ret == null) {
            ret = System.getenv().get(key);
        }
        return ret;
    }

    public static String getEnv(String key, String defaultValue) {
        String ret = props.getProperty(key);
        if (ret == null) {
            ret = System.getenv().get(key);
        }
        if (ret == null) {
            ret = defaultValue;
        }
        return ret;
    }

    /**
     * Only an unset key gives the default; a set value other than true in any letter case, such as
     * yes or 1, gives false.
     */
    public static boolean getEnv(String key, boolean defaultValue) {
        String ret = props.getProperty(key);
        if (ret == null) {
            ret = System.getenv().get(key);
        }
        if (ret == null) {
            return defaultValue;
        }
        return Boolean.parseBoolean(ret);
    }

    /**
     * A value that does not parse as an int, such as 12a or 3.5, falls back to the default just as
     * an unset key does.
     */
    public static int getEnv(String key, int defaultValue) {
        String ret = props.getProperty(key);
        if (ret == null) {
            ret = System.getenv().get(key);
        }
        if (ret == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(ret);
        } catch (Exception e) {
            return defaultValue;
        }
    }

}
