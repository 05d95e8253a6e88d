package com.solvavo.middleware.common;

/**
 * This class contains all the string constants that we need for creating file names and keys for global variables
 */
public final class ConfigConstants {
	/**
	 * These paths are relative fragments that start and end with the separator, so callers append
	 * file names directly.
	 */
	public static final String MIDDLEWARE_HOME_CONFIG = "/middleware/middleware-bootconfig/";
	public static final String MIDDLEWARE_HOME_RESOURCES_DIR = "/middleware/middleware-bootconfig/resources/";
	public static final String CUSTOM_LIB = "/middleware/middleware-bootconfig/customlib/";
	public static final String SERVER_LOG4J_FILE = "server-log4j2.xml";
	public static final String MIDDLEWARE_PROPS_FILE = "middleware.properties" ;

	/**
	 * The directory name where the server is exposed to the application
	 * registry object. This directory acts as a root for all the application
	 * registry configuration data/file(s)
	 */
	public static final String APP_REGISTRY_DIR = "appregistry.dir";
	
	/**
	 * System property to define the log4j logging directory.
	 */
	public static final String MIDDLEWARE_LOG4J_DIR_PROPERTY = "middleware.log4j.dir";
	
	public static final String PATH_SEP = "/";
	public static final String ADMIN = "admin";
	
	/**
	 * System property used to define the middleware directory.
	 */
	public static final String MIDDLEWARE_HOME_PROPERTY = "middleware.home";
	public static final String SERVER_CONSOLE_PROPERTIES = "serverconsole.properties";
	
	public static final String SERVER_PARAM_PREFIX = "SERVER_";
	/**
	 * Pattern in the form used by SimpleDateFormat, giving second precision with no zone, for
	 * example 2000-01-31 13:05:09.
	 */
	public static final String DATE_PATTERN_NO_TIMEZONE = "yyyy-MM-dd HH:mm:ss";

    /**
     * Comma-separated list of key names used as the default exclusion list under the key below;
     * entries are lower-case.
     */
    public static final String PEXCLUDE_DEFAULT_VALUE = "pwd,password,jsessionid,cookie,passwrd,pword," +
			"x-kony-authorization";

	/**
	 * Property key whose value replaces the default exclusion list above.
	 */
	public static final String EXCLUDE_KEYS_LOGGING = "p.exclude";
	public static final String MASK_TRACE = "mask.trace";
	
	/**
	 * Properties file name containing environment specific values.
	 */
	public static final String DEPLOY_CONFIG_PROPERTIES = "deployment-config.properties";
	
	public static final String IS_JSON_ARRAY_SUPPORT = "jsonArraySupport";

	public static final String X_KONY_SERVICE_MESSAGE = "X-Kony-Service-Message";

	public static final String X_KONY_SERVICE_OPSTATUS = "X-Kony-Service-Opstatus";
	/**
	 * Global variable name for flag to avoid encoding after encoding JSON
	 */
	public static final String IS_ESCASPE_REQUIRED_FOR_JSON = "is_escaspe_required_for_json";
	/**
	 * Property type value that marks a custom logger entry.
	 */
	public static final String CUSTOM_LOGGER_PROP_TYPE = "CustomLogger";

	/**
	 * private constructor
	 */
	private ConfigConstants() {}
}
