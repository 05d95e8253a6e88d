package com.solvavo.middleware.utilities;

import com.solvavo.middleware.common.ConfigConstants;

/**
 * Paths of the middleware configuration files, under the middleware home given by the system property
 * {@value ConfigConstants#MIDDLEWARE_HOME_PROPERTY} (the working directory when it is not set).
 */
public final class ConfigPathUtil {

    private static final String MIDDLEWARE_LOG4J_PROPERTIES_FILE = "middleware-log4j.properties";

    private ConfigPathUtil() {
    }

    private static String getMiddlewareHome() {
        // Falls back to user.dir, the JVM's working directory, when the property is not set.
        return System.getProperty(ConfigConstants.MIDDLEWARE_HOME_PROPERTY, System.getProperty("user.dir"));
    }

    public static String getMiddlewareProperties() {
        // No separator is added here, so MIDDLEWARE_HOME_CONFIG must start and end with one for a
        // valid path.
        return getMiddlewareHome() + ConfigConstants.MIDDLEWARE_HOME_CONFIG + ConfigConstants.MIDDLEWARE_PROPS_FILE;
    }

    public static String getMiddlewareLog4jProperties() {
        return getMiddlewareHome() + ConfigConstants.MIDDLEWARE_HOME_CONFIG + MIDDLEWARE_LOG4J_PROPERTIES_FILE;
    }

    /**
     * @return the admin folder of the middleware home, ending with the path separator
     */
    public static String getAdminDirPath() {
        // Unlike the file paths, this path adds its separators itself.
        return getMiddlewareHome() + ConfigConstants.PATH_SEP + ConfigConstants.ADMIN + ConfigConstants.PATH_SEP;
    }
}
