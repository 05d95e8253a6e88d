/*
 * Gathers the property names, line tag keys, logging mode names, default values and separator
 * characters shared as constants across the logger code.
 */
package com.fendenor.logger;

public class ConstantKeyLogger {

    /**
     * Property key for the logging engine, with its default value on the next line.
     */
    public static final String KEY_PROP_LOGGER_ENGINE = "temn.logger.engine";
    public static final String KEY_PROP_LOGGER_ENGINE_DEFAULT = "log4j";
    public static final String KEY_TAG_SEPARATOR = "com.fendenor.logger.line.tag.separator";
    /**
     * Host and port property keys, paired below with default host and port values held as strings.
     */
    public static final String TEMN_LOGGER_EXPORTER_HOST_KEY = "temn.logger.exporter.host";
    public static final String TEMN_LOGGER_EXPORTER_PORT_KEY = "temn.logger.exporter.port";
    public static final String DEFAULT_HOST = "localhost";
    public static final String DEFAULT_PORT = "4317";
    public static final String UNDEFINED_HOST = "UNDEFINED";
    public static final String VALUE_TAG_SEPARATOR = ",";
    public static final String DOUBLE_QUOTE = "\"";
    public static final String SINGLE_QUOTE = "'";
    public static final String CODE_SEP = "-";
    public static final String LABEL_SEP = ":";
    public static final String SPACE = " ";
    public static final String EQUAL = "=";
    public static final String OPEN_CURL = "{";
    public static final String CLOSE_CURL = "}";
    public static final String DEFAULT_PRODUCT = "DEFAULT";
    public static final String TENANT_ID = "tenantId";
    public static final String CUSTOMER_ID = "customerId";
    public static final String UU_ID = "uuId";
    /**
     * MESSAGE keys the text inside a Line, while MAP_MESSAGE_KEY is the map key that text moves to
     * in map-message mode; MESSAGE and LEVEL entries are both left out of the tag maps.
     */
    public static final String MESSAGE = "msg";
    public static final String MAP_MESSAGE_KEY = "message";
    public static final String COMPONENT = "comp";
    public static final String CODE = "code";
    public static final String DIMENSION = "dim";
    public static final String LEVEL = "level";
    public static final String CALLER_NAME = "cn";
    /**
     * Property whose value AbstractLogger.logDelegate compares with the three mode names below;
     * any other value makes it throw.
     */
    public static final String LOGGER_MODE = "temn.logger.mode";
    public static final String MODE_DEFAULT = "MODE_DEFAULT";
    public static final String MODE_OPENTELEMETRY = "MODE_OPENTELEMETRY";
    public static final String MODE_OPENTELEMETRY_MDC = "MODE_OPENTELEMETRY_MDC";
	public static final String OPENTELEMETRY_CUSTOM_APPENDER_NAME = "OtelApp";
	public static final String EXCEPTION_TYPE = "exception.type";
	public static final String EXCEPTION_MESSAGE = "exception.message";	
	public static final String EXCEPTION_STACKTRACE = "exception.stacktrace";
	public static final String ELASTICSEARCH_INDEX_SUFFIX = "elasticsearch.index.suffix";
	public static final String ELASTICSEARCH_DATE_FORMAT = "yyyy.MM.dd";
	public static final String LINE_NUMBER = "lineNumber";
	public static final String METHOD_NAME = "methodName";
	/**
	 * The key is spelled as it stands, and the lookup in AbstractLoggerBuilder reads it with this
	 * exact text.
	 */
	public static final String KEY_ENABLE_VANILLA_LOGGING = "temn.vannila.logging.enable";
    public static final String DEFAULT_ENABLE_VANILLA_LOGGING = "false";
}
