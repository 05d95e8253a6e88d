package com.wellato.mobilefabric.util;

import com.wellato.mobilefabric.fendenor.Logger;

import java.lang.reflect.Field;

import org.apache.commons.lang3.StringUtils;

/**
 * The Class ReflectionUtils.
 */
public final class ReflectionUtils {

    /** The Constant LOGGER. */
    private static final Logger LOGGER = Logger.getLogger(ReflectionUtils.class);

    /**
     * Instantiates a new reflection utils.
     */
    private ReflectionUtils() {

    }

    /**
     * Gets the all fields.
     *
     * @param nameOfClass             the name of class
     * @return the all fields
     */
    @SuppressWarnings("rawtypes")
    public static Field[] getAllFields(final String nameOfClass) {
	// Null is returned, not an empty array, for a blank name, an unknown class or a security
	// failure.
	Field[] arrFields = null;
	if (StringUtils.isNotBlank(nameOfClass)) {
	    try {
		Class classForName = Class.forName(nameOfClass);
		// Only fields declared on this class are returned; inherited fields are not.
		arrFields = classForName.getDeclaredFields();
	    } catch (SecurityException e) {
		LOGGER.W().warnLog(Logger.T, "Error in ReflectionUtils.getAllFields", e);
	    } catch (ClassNotFoundException e) {
		LOGGER.W().warnLog(Logger.T, "Error in ReflectionUtils.getAllFields", e);
	    }
	}

	return arrFields;
    }

    /**
     * New instance quietly.
     *
     * @param className             the class name
     * @return the object
     */
    public static <T> T newInstanceQuietly(String className) {
	try {
	    Class<?> type = Class.forName(className);
	    // Instantiation failures are swallowed by the Class overload, so null covers both loading
	    // and construction errors.
	    return newInstanceQuietly(type);
	}

	catch (ClassNotFoundException exception) {
	    LOGGER.W().warnLog(Logger.T, "Error while loading class: {}", className);
	    LOGGER.W().warnLog(Logger.T, "{}", exception);
	}
	// Reached only when the class cannot be found; the failure is logged, not thrown.
	return null;
    }

    /**
     * New instance quietly.
     *
     * @param classloader             the classloader
     * @param className             the class name
     * @return the object
     */
    public static <T> T newInstanceQuietly(ClassLoader classloader, String className) {
	try {
	    // Loading through the given loader allows classes the caller's own loader cannot see.
	    Class<?> type = classloader.loadClass(className);
	    return newInstanceQuietly(type);
	}

	catch (ClassNotFoundException exception) {
	    LOGGER.W().warnLog(Logger.T, "Error while loading class: {}", className);
	    LOGGER.W().warnLog(Logger.T, "{}", exception);
	}
	return null;
    }

    /**
     * New instance quietly.
     *
     * @param type             the type
     * @return the t
     */
    public static <T> T newInstanceQuietly(Class<?> type) {
	T instance = null;
	try {
	    // A public or accessible no-argument constructor is required; the cast is unchecked, so a
	    // wrong T fails later where the result is used.
	    instance = (T) type.getDeclaredConstructor().newInstance();
	}

	catch (Exception exception) {
	    LOGGER.W().warnLog(Logger.T, "Error while instantiating class: {}", type);
	    LOGGER.W().warnLog(Logger.T, "{}", exception);
	}
	return instance;
    }
}
