package com.solvavo.middleware.utilities;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.common.PropertiesHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.MapConfiguration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;

/**
 * This is a class maintains an aggregated configuration object. {@link CompositeConfiguration} object holds multiple
 * configurations in a list and searches for the property in this order. This preference order is defined by how the configs
 * are added to the composite config. It returns the value as soon as it finds the property.
 * 
 * @see CompositeConfiguration
 */
public final class ConfigUtility {

    /**
     * The composite is built once, by the first call that succeeds; later calls to initializeConfig
     * reuse it and ignore their arguments.
     */
    private static final Logger LOGGER = Logger.getLogger(ConfigUtility.class);
    private static Properties serverConsoleProperties;
    private static CompositeConfiguration middlewareConfiguration;
    private static MapConfiguration middlewareMapConfiguration;
    static {

        // Created eagerly so addPropertyInMapConfiguration can be called before initializeConfig,
        // and its values are still seen once the composite is built.
        middlewareMapConfiguration = new MapConfiguration(new HashMap<>());
        middlewareMapConfiguration.setDelimiterParsingDisabled(true);
    }

    /**
     * This method loads the server console properties from serverconsole.properties file. These properties should be read
     * via the appropriate getServerConsoleProperty() functions.
     */
    public static void loadServerConsoleProperties() {

        String serverConsoleFile = getServerConsolePropertiesFile();
        if (new File(serverConsoleFile).exists()) {
            serverConsoleProperties = PropertiesHelper.loadQuietlyFromFile(serverConsoleFile);

        }
    }

    /**
     * Builds the aggregated configuration on first use from the system properties, the middleware properties file,
     * the log4j properties file, the provided map and the internal map configuration.
     * 
     * @param dataSource the data source
     * @param dbConfigPropMap properties to add as a map configuration
     * @return CompositeConfiguration
     */
    public static Configuration initializeConfig(DataSource dataSource, Map<String, String> dbConfigPropMap) {
        try {
            // The null check is not synchronized, so two first callers racing here could each
            // build a composite and one would replace the other.
            if (middlewareConfiguration == null) {
                middlewareConfiguration = new CompositeConfiguration();
                MWSystemConfiguration systemConfiguration = new MWSystemConfiguration();
                // Configurations are searched in the order they are added: system properties
                // first, then the middleware file, the log4j file, the given map, and finally the
                // internal map.
                middlewareConfiguration.addConfiguration(systemConfiguration);
                File midPropsFile = new File(ConfigPathUtil.getMiddlewareProperties());
                if (midPropsFile.exists()) {
                    PropertiesConfiguration middPropertiesConfiguration = new PropertiesConfiguration();
                    // Without this, a value containing commas would be split into a list and
                    // getString would return only its first element.
                    middPropertiesConfiguration.setDelimiterParsingDisabled(true);
                    middPropertiesConfiguration.load(midPropsFile);
                    middlewareConfiguration.addConfiguration(middPropertiesConfiguration);
                }
                File log4jFile = new File(ConfigPathUtil.getMiddlewareLog4jProperties());
                if (log4jFile.exists()) {
                    PropertiesConfiguration middLogPropertiesConfiguration = new PropertiesConfiguration();
                    middLogPropertiesConfiguration.setDelimiterParsingDisabled(true);
                    middLogPropertiesConfiguration.load(log4jFile);
                    middlewareConfiguration.addConfiguration(middLogPropertiesConfiguration);
                }
                // A null map adds no properties.
                MapConfiguration mapConfiguration = new MapConfiguration(dbConfigPropMap != null ? dbConfigPropMap : new HashMap<>());
                mapConfiguration.setDelimiterParsingDisabled(true);
                middlewareConfiguration.addConfiguration(mapConfiguration);
                middlewareConfiguration.addConfiguration(middlewareMapConfiguration);
            }

        } catch (ConfigurationException ex) {
            LOGGER.E().errorLog(Logger.T, "Error while adding multiple configuration objects to an aggregated configuration.", ex);
            middlewareConfiguration = null;
        } catch (Exception ex) {
            LOGGER.E().errorLog(Logger.T, "Error while adding multiple configuration objects to an aggregated configuration.", ex);
            middlewareConfiguration = null;
        }
        // Null if construction failed; the half-built composite is dropped so the next call builds it again.
        return middlewareConfiguration;
    }

    /**
     * Use this method to set MiddlewareConfiguration
     * 
     * @param middlewareConfiguration the configuration to use
     */
    public static void setMiddlewareConfiguration(CompositeConfiguration middlewareConfiguration) {

        ConfigUtility.middlewareConfiguration = middlewareConfiguration;
    }

    /**
     * @param key The key to be resolved
     * @return Get a value for a specific Key
     */
    public static String getProperty(String key) {

        return getProperty(key, null);
    }

    /**
     * @param key The key to be resolved
     * @param defaultValue The default value to be returned, if the property is not set.
     * @return Returns the value of the property if present. Else the defaultValue
     */
    public static String getProperty(String key, String defaultValue) {

        // Until a configuration is set every lookup returns the default, so callers reading
        // properties early get defaults rather than an error.
        return middlewareConfiguration == null ? defaultValue : getStringFromConfiguration(key, defaultValue);
    }

    /**
     * A lookup failure, such as a value that cannot be converted to a string, is logged at debug
     * level only and turns into the default value.
     */
    public static String getStringFromConfiguration(String key, String defaultValue) {

        try {
            return middlewareConfiguration.getString(key, defaultValue);
        } catch (Exception e) {
            LOGGER.D().debugLog(Logger.T, "Failed to get property {}", key);
            LOGGER.D().debugLog(Logger.T, "{}", e);
            return defaultValue;
        }
    }

    /**
     * Returns a long config property with no minimum or maximum value set.
     *
     * @param key the property key
     * @param defaultValue the fallback default value
     * @return the property as a long
     */
    public static long getLongProperty(String key, long defaultValue) {

        return getLongProperty(key, defaultValue, Long.MIN_VALUE);
    }

    /**
     * Returns a long config property with a minimum allowed value specified, but no maximum.
     *
     * @param key the property key
     * @param defaultValue the fallback default value
     * @param minValue the minimum value
     * @return the property as a long
     */
    public static long getLongProperty(String key, long defaultValue, long minValue) {

        return getLongProperty(key, defaultValue, minValue, Long.MAX_VALUE);
    }

    /**
     * Returns a long config property with a minimum and maximum allowed value specified.
     *
     * @param key the property key
     * @param defaultValue the fallback default value
     * @param minValue the minimum value
     * @param maxValue the maximum value
     * @return the property as a long
     */
    public static long getLongProperty(String key, long defaultValue, long minValue, long maxValue) {

        // A value that cannot be converted to a long throws from the configuration rather than
        // falling back to the default.
        long value = middlewareConfiguration == null ? defaultValue : middlewareConfiguration.getLong(key, defaultValue);
        // The bounds apply to defaults as well; for example min 10, max 100 turns a stored 5 into
        // 10 and 500 into 100. When min is greater than max, max wins.
        value = Math.max(value, minValue);
        value = Math.min(value, maxValue);
        return value;
    }

    /**
     * Returns an int config property with no minimum or maximum value set.
     *
     * @param key the property key
     * @param defaultValue the fallback default value
     * @return the property as an int
     */
    public static int getIntProperty(String key, int defaultValue) {

        return getIntProperty(key, defaultValue, Integer.MIN_VALUE);
    }

    /**
     * Returns an int config property with a minimum allowed value specified, but no maximum.
     *
     * @param key the property key
     * @param defaultValue the fallback default value
     * @param minValue the minimum value
     * @return the property as an int
     */
    public static int getIntProperty(String key, int defaultValue, int minValue) {

        return getIntProperty(key, defaultValue, minValue, Integer.MAX_VALUE);
    }

    /**
     * Returns an int config property with a minimum and maximum allowed value specified.
     *
     * @param key the property key
     * @param defaultValue the fallback default value
     * @param minValue the minimum value
     * @param maxValue the maximum value
     * @return the property as an int
     */
    public static int getIntProperty(String key, int defaultValue, int minValue, int maxValue) {

        // Same clamping as for longs, e.g. min 1, max 8 maps 0 to 1 and 20 to 8.
        int value = middlewareConfiguration == null ? defaultValue : middlewareConfiguration.getInt(key, defaultValue);
        value = Math.max(value, minValue);
        value = Math.min(value, maxValue);
        return value;
    }

    /**
     * Returns the value of the server console property if it was previously saved. This function will always check the JVM parameter location
     * first.
     *
     * @param key the property key
     * @return the property as a string
     */
    public static String getServerConsoleProperty(String key) {

        // if the property is set as a JVM property, we should read from that.
        String propValue = getSystemProperty(key, null);
        // if not set, we should read from serverconsole.properties
        if (propValue == null) {
            // The file is re-checked on every miss until it has loaded once, so a file created
            // later is still picked up.
            if (serverConsoleProperties == null) {
                loadServerConsoleProperties();
            }
            if (serverConsoleProperties != null) {
                propValue = serverConsoleProperties.getProperty(key);
            }
        }
        return propValue;
    }

    /**
     * Returns the value of the server console property if it is present, else it returns the fallback default value.
     * This function will always check the JVM parameter location first.
     *
     * @param key the property key
     * @param defaultValue the fallback default value
     * @return the property as a string
     */
    public static String getServerConsoleProperty(String key, String defaultValue) {

        // blank values fall back to the default value
        String propValue = getServerConsoleProperty(key);
        // A value of only spaces counts as unset here, although the single-argument lookup returns
        // it as it is.
        if (StringUtils.isNotBlank(propValue)) {
            return propValue;
        }

        return defaultValue;
    }

    /**
     * Only adds a server console property to the internal property set; it is not persisted to disk.
     * 
     * @param propName the name of the property to set
     * @param propValue the value to set for the property
     */
    public static void setServerConsoleProperty(String propName, String propValue) {

        // Has no effect until the properties file has been loaded, so a set made before the first
        // load is dropped.
        if (serverConsoleProperties != null) {
            serverConsoleProperties.setProperty(propName, propValue);
        }
    }

    /**
     * Checks whether the property is set in middlewareConfiguration
     * 
     * @param key the property key
     * @return boolean value
     */
    public static boolean hasProperty(String key) {

        // Checks every source in the composite, system properties included.
        return middlewareConfiguration != null && middlewareConfiguration.getProperty(key) != null;
    }

    /**
     * removes property from middlewareConfiguration
     * 
     * @param key the property key
     */
    public static void removeProperty(String key) {

        if (middlewareConfiguration != null) {
            // Against the system source this clears the JVM system property itself.
            middlewareConfiguration.clearProperty(key);
        }
    }

    /**
     * Get all the properties in the form of key-values and returns in the form of stored in hashmap
     * 
     * @return gives all properties in the form of stored in hashmap
     */
    public static HashMap<String, String> getAllProperties() {

        HashMap<String, String> map = new HashMap<String, String>();
        if (middlewareConfiguration != null) {
            Iterator<String> iterator = middlewareConfiguration.getKeys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                // Each value is resolved again through the composite, so a key present in several
                // sources shows only the first source's value.
                map.put(key, getProperty(key));
            }
        }
        return map;
    }

    /**
     * Returns a boolean config property, or the default value if no configuration is set.
     * 
     * @param key the property key
     * @param defaultValue the fallback default value
     * @return the property as a boolean
     */
    public static boolean getBoolean(String key, boolean defaultValue) {

        return middlewareConfiguration == null ? defaultValue : middlewareConfiguration.getBoolean(key, defaultValue);
    }

    public static void addPropertyInMapConfiguration(String key, Object value) {

        middlewareMapConfiguration.addProperty(key, value);
    }

    private static String getServerConsolePropertiesFile() {

        // Relies on the admin directory path already ending with a separator.
        return ConfigPathUtil.getAdminDirPath() + "serverconsole.properties";
    }

    private static String getSystemProperty(String paramName, String defaultValue) {

        // The SERVER_ prefixed name takes precedence, so SERVER_x overrides x.
        String paramValue = System.getProperty("SERVER_" + paramName);
        if (paramValue == null) {
            paramValue = System.getProperty(paramName, defaultValue);
        }
        return paramValue;
    }

    private ConfigUtility() {

    }

}
