package com.solvavo.middleware.utilities;

import com.wellato.mobilefabric.fendenor.Logger;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public final class MaskUtils {

    private static final Logger LOGGER = Logger.getLogger(MaskUtils.class);

    private MaskUtils() {
    }

    /**
     * Get a masked string from the list of headers. The returned value contains list of key-value (with
     * masked values wherever required) separated by a new line
     *
     * @param headers the request headers
     * @return a masked string
     */
    static public String getMaskedStringFromHeaders(Map<String, String> headers) {
        StringBuilder builder = new StringBuilder();

        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                String headerValue = maskParamValue(header.getKey(), header.getValue());
                builder.append(header.getKey())
                    .append(": ")
                    .append(headerValue)
                    .append('\n');
            }
        }

        return builder.toString();
    }

    /**
     * Masks the content of every configured XML element in the response.
     *
     * @param response the response text
     * @return the masked response
     */
    static public String maskResponse(String response) {
        for (String element : getResponseElementMaskList()) {
            response = maskXMLElement(response, element);
        }
        return response;
    }

    /**
     * <p>
     * Masks a parameter if the key is in the masked key List
     * </p>
     */
    public static String maskParamValue(String name, String value) {
        // Names are matched whatever their case, as HTTP header names are, so "Password" is masked too.
        return getKeyList().stream().anyMatch(key -> StringUtils.equalsIgnoreCase(key, name)) ? maskString(value) : value;
    }

    /**
     * @return the names of the XML elements masked in responses
     */
    public static Set<String> getResponseElementMaskList() {
        return MaskProperties.getInstance().responseElementMaskList;
    }

    /**
     * @return the parameter keys whose values are masked
     */
    public static Set<String> getKeyList() {
        return MaskProperties.getInstance().keyList;
    }

    /**
     * <p>
     * Returns a mask of "****" for each given value, separated by commas
     * </p>
     */

    public static String maskString(String... values) {

        StringBuilder buffer = new StringBuilder();
        String maskedStr = null;
        try {
            // Produces one "****" per value, so the mask hides the content but reveals how many
            // values there were; maskString("a","b") gives "****,****".
            for (int i = 0; i < values.length; i++) {
                buffer.append("****");
                if (i < values.length - 1) {
                    buffer.append(",");
                }
            }

            // This should be a mask string;
            maskedStr = buffer.toString();
        } finally {
            buffer.delete(0, buffer.length());
        }

        return maskedStr;
    }

    public static void maskTrace(int errorCode, String errorStr, Exception e) {
        String msg = errorCode + ": " + errorStr;
        maskTrace(msg, e);
    }

    public static void maskTrace(String str, Throwable e, Logger logger) {
        if (!ConfigUtility.getBoolean("mask.trace", false)) {
            logger.E().errorLog(Logger.T, str, e);
        } else {
            logger.E().errorLog(Logger.T, str);
        }
    }

    public static void maskTrace(String str, Throwable e) {
        maskTrace(str, e, LOGGER);
    }

    public static void logDebugWithMasking(String message, String key, String value) {
        if (LOGGER.D().isDebugEnabled()) {
            LOGGER.D().debugLog(Logger.T, "{}- key: {}, value: {}", message, key, maskParamValue(key, value));
        }
    }

    /**
     * Replaces the text content of the given element (with any namespace prefix) by a mask.
     * Group 1 and group 3 hold the prefixes of the start and end tags.
     *
     * @param response the response text
     * @param element the element name
     * @return the masked response
     */
    static String maskXMLElement(String response, String element) {
        // The prefix group excludes colons, so an element name is matched together with any
        // namespace prefix it carries; the element name is used as regex text without quoting.
        String startElement = "<([^:]+:)?" + element + ">";
        String endElement = "</([^:]+:)?" + element + ">";
        // Only text-only content is masked; an element containing child elements does not match.
        String regex = startElement + "([^<]*)" + endElement;
        String replaceString = new StringBuilder("<$1")
            .append(element)
            .append(">")
            .append("****")
            .append("</$3")
            .append(element)
            .append(">")
            .toString();
        // Group 2 is the original content and is dropped. Start and end prefixes are carried over
        // separately.
        return response.replaceAll(regex, replaceString);
    }

    /**
     * Lazily created holder of the keys and response elements to mask.
     */
    private static final class MaskProperties {

        private static final Logger LOGGER = Logger.getLogger(MaskProperties.class);
        private final Set<String> keyList;

        private final Set<String> responseElementMaskList;
        private static MaskProperties maskProperties;

        /**
         * Not synchronized, and built once on first use, so p.exclude is read only then; a
         * configuration set later is not seen.
         */
        private static MaskProperties getInstance() {
            if (maskProperties == null) {
                maskProperties = new MaskProperties();
            }
            return maskProperties;
        }

        private MaskProperties() {
            keyList = new HashSet<>();
            responseElementMaskList = new HashSet<>();
            LOGGER.D().debugLog(Logger.T,
                                    "pExclude property from constant : pwd,password,jsessionid,cookie,passwrd,pword,x-kony-authorization");
            // These built-in keys are always masked, whatever p.exclude contains.
            populateExcludeList("pwd,password,jsessionid,cookie,passwrd,pword,x-kony-authorization");
            String keyStr = ConfigUtility.getProperty("p.exclude", "");
            LOGGER.D().debugLog(Logger.T, "p.exclude property value : " + keyStr);

            populateExcludeList(keyStr);
            LOGGER.D().debugLog(Logger.T, "Final list of keys excluded from the request: " + keyList);
            LOGGER.D().debugLog(Logger.T,
                                    "Final list of elements excluded from the response: " + responseElementMaskList);
        }

        /**
         * Adds the comma separated entries; entries written as &lt;name&gt; are response elements, others are keys.
         *
         * @param keyStr the comma separated entries
         */
        private void populateExcludeList(String keyStr) {
            if (keyStr != null) {
                String[] keyArray = keyStr.split(",");
                if (ArrayUtils.isNotEmpty(keyArray)) {
                    for (String key : keyArray) {
                        if (StringUtils.isNotBlank(key)) {
                            // An entry like "<ssn>" is a response element; a name containing "/"
                            // is treated as a plain key.
                            if (key.matches("<[^/]*>")) {
                                // This checks the bracketed form while the bare name is stored, so
                                // the check never matches, but the set still keeps out duplicates.
                                if (!responseElementMaskList.contains(key)) {
                                    responseElementMaskList.add(key.substring(1,
                                                                                  key.length() - 1));
                                }
                            } else {
                                if (!keyList.contains(key)) {
                                    keyList.add(key);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
