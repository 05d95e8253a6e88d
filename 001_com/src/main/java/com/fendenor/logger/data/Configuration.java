package com.fendenor.logger.data;

import com.fendenor.logger.ConstantKeyLogger;

import java.util.Locale;
import java.util.Properties;

public class Configuration {

    static private Properties props = new Properties();

    static {
        props.setProperty("temn.logger.engine", "log4j");
        props.setProperty("com.fendenor.logger.line.tag.separator", ",");

        // A configured exporter host makes OpenTelemetry the default mode
        if (Configuration.getEnv("temn.logger.exporter.host", "UNDEFINED").equals("UNDEFINED")) {
            props.setProperty("temn.logger.mode", Configuration.getEnv("temn.logger.mode", "MODE_DEFAULT"));
        } else {

            props.setProperty("temn.logger.mode", Configuration.getEnv("temn.logger.mode", "MODE_OPENTELEMETRY"));
        }

        // A configured exporter host and port win over these defaults.
        props.setProperty("temn.logger.exporter.host", Configuration.getEnv("temn.logger.exporter.host", "localhost"));
        props.setProperty("temn.logger.exporter.port", Configuration.getEnv("temn.logger.exporter.port", ConstantKeyLogger.DEFAULT_PORT));

    }

    /**
     * Returns configuration property value corresponding to the given key
     * 
     * @param key
     * @return
     */
    static public String get(String key) {
        return props.getProperty(key);
    }

    /**
     * Sets configuration property to a given value
     * 
     * @param key
     *            cannot be null
     * @param value
     *            cannot be null
     */
    static public void set(String key, String value) {
        // Properties rejects null keys and values, so such calls are silently ignored.
        if (key != null && value != null) {
            props.setProperty(key, value);
        }
    }

    /**
     * In a given order tries to get a value from: system property, environment
     * variable or default value
     * 
     * @param key
     *            environment variable key
     * @param defaultValue
     *            value to return if no environment variable has been defined
     * @return environment variable value if defined, default value otherwise
     */
    static public String getEnv(String key, String defaultValue) {
        // Lookup order is system property, exact environment name, then upper-cased with dots
        // turned into underscores, e.g. temn.logger.mode becomes TEMN_LOGGER_MODE.
        String ret;

        ret = System.getProperty(key);
        if (ret != null) {
            return ret;
        }

        ret = System.getenv().get(key);
        if (ret != null) {
            return ret;
        }

        // Upper-cased in the root locale, so the name does not depend on the JVM's language.
        ret = System.getenv().get(key.toUpperCase(Locale.ROOT).replace(".", "_"));
        if (ret != null) {
            return ret;
        }

        return defaultValue;
    }
}
