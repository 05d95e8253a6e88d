package com.solvavo.middleware.config;

import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.util.TypeConverter;
import com.solvavo.middleware.utilities.ConfigUtility;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

/**
 * ConfigProperty is used to get the values of the config properties with their respective types.
 * 
 * @param <T>
 */
public abstract class ConfigProperty<T extends Comparable<T>> {

    private static final Logger LOGGER = Logger.getLogger(ConfigProperty.class);
    /**
     * Computed once at class load by checking whether a JUnit class is on the loading thread's
     * stack; this gates the test override below.
     */
    private static final boolean IS_UNIT_TEST = Arrays.stream(Thread.currentThread().getStackTrace())
            .anyMatch(ste -> ste.getClassName().startsWith("org.junit."));

    private final String name;
    private final Class<? extends T> type;
    private final T defaultValue;
    private T valueForUnitTest;

    protected ConfigProperty(String name, Class<? extends T> type, T defaultValue) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public Class<? extends T> getType() {
        return type;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public boolean nameEquals(String propName) {
        return name.equalsIgnoreCase(propName);
    }

    public void setValueForUnitTest(T valueForUnitTest) {
        // Outside unit tests the override is rejected, so production reads always go through the
        // config store.
        if (!IS_UNIT_TEST) {
            throw new IllegalAccessError(
                    "ConfigProperty.setValueForUnitTest() method can be called only from unit tests.");
        }
        this.valueForUnitTest = valueForUnitTest;
    }

    public void clearValueForUnitTest() {
        setValueForUnitTest(null);
    }

    /**
     * Method to get the config property from the Config store
     * 
     * @return value of the property type
     */
    public T getFromConfig() {
        // A non-null test value takes precedence over the config store; clearing it with null
        // restores normal lookup.
        if (valueForUnitTest != null) {
            return valueForUnitTest;
        }
        String value = ConfigUtility.getProperty(name);
        // Missing or unconvertible values fall back to the default through the converter.
        return getTypeCastedValue(TypeConverter.toType(value, type, defaultValue));
    }

    /**
     * Method to get the config property from the Config store with upper bound and lower bound.
     * 
     * @param lowerBound
     * @param upperBound
     * @return value of the property type
     */
    public T getFromConfig(T lowerBound, T upperBound) {
        T value = getFromConfig();
        // Both bounds are inclusive; an out-of-range value gives the default, not a clamped value.
        // For example, with bounds 1 and 10, a value of 0 returns the default. A null value from
        // the store makes compareTo throw.
        return (value.compareTo(lowerBound) >= 0 && value.compareTo(upperBound) <= 0) ? value : defaultValue;
    }

    /**
     * Method to get the value from given map
     * The map in this case will be loaded by the caller from config
     * 
     * @param updatedValues
     * @param updateFunc
     * @return the updated value, or null if the map has no value for this property
     */
    public T applyUpdateFromMap(final Map<String, Object> updatedValues, Consumer<T> updateFunc) {

        T updatedValue = null;

        if (updatedValues.containsKey(name)) {
            // Map values are cast to String, so a non-string value for this key throws
            // ClassCastException.
            final String value = (String) updatedValues.get(name);
            LOGGER.D().debugLog(Logger.T, "Updating property {} with value {}", name, value);
            updatedValue = getTypeCastedValue(TypeConverter.toType(value, type, defaultValue));
            // The consumer runs only when the key is present, including when the converted value
            // is the default.
            updateFunc.accept(updatedValue);
        }
        return updatedValue;
    }

    /**
     * This method will check whether property is present in config store or not
     * return true if property found otherwise return false
     * 
     * @return boolean
     */
    public boolean validateConfig() {
        return validate(ConfigUtility.getProperty(name));
    }

    /**
     * Method to Validates value of the property to specific type
     * 
     * @param propValue
     */
    protected boolean validate(final String propValue) {

        LOGGER.D().debugLog(Logger.T, "Looking up for {} property in config.", name);

        if (StringUtils.isBlank(propValue)) {
            LOGGER.W().warnLog(Logger.T, "Unable to find value for property: {}, using default: {}", name, defaultValue);
            return false;
        }

        // Only NumberFormatException is treated as invalid; string-typed properties skip
        // conversion altogether.
        if (type != String.class) {
            try {
                TypeConverter.toType(propValue, type);
            } catch (NumberFormatException e) {
                LOGGER.E().errorLog(Logger.T, "Invalid value {} for {}", propValue, name);
                LOGGER.E().errorLog(Logger.T, "{}", e);
                return false;
            }
        }

        LOGGER.D().debugLog(Logger.T, "Successfully validated property: {}, value: {}", name, propValue);

        return true;
    }

    /**
     * Unchecked cast; it relies on the converter returning an instance of the declared type.
     */
    @SuppressWarnings("unchecked")
    private T getTypeCastedValue(Object value) {

        return (T) value;
    }
}
