package com.wellato.mobilefabric.logger;

import com.wellato.mobilefabric.fendenor.Logger;

import java.util.UUID;
import java.util.regex.Pattern;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.ThreadContext;

/*
 *     This class can be used to get and set the diagnostic context entries in a central location.
 */

public final class DiagnosticContext {

    private static final Logger LOGGER = Logger.getLogger(DiagnosticContext.class);
    /**
     * Matches a whole "stage=<value>" entry plus an optional trailing comma, e.g. "a=1,stage=x,b=2"
     * becomes "a=1,b=2" while "mystage=y" is kept.
     */
    private static final Pattern STAGE_PATTERN = Pattern.compile("(?<=^|,)(stage=)([^,]*)(,|)");

    private DiagnosticContext() {
        // private ctor for util class
    }


    @Deprecated // Use setRequestId.
    public static void add(final String ndcContext) {
        setRequestId(ndcContext);
    }

    /**
     * Adds a custom key/value entry into LOG4J2 context and appends it to the "CustomFields" entry.
     * A null value is stored as the text "null".
     */
    public static void addCustomFields(String key, String value) {
        // "CustomFields" is reserved because it holds the comma-joined list of all custom entries.
        if (StringUtils.isBlank(key)) {
            throw new IllegalArgumentException("key cannot be null or empty");
        }
        else if (key.equals("CustomFields")) {
            throw new IllegalArgumentException("Usage of Key " + key + " is not permitted");
        }
        else {
            if (value == null) {
                value = "null";
            }

            // Repeated keys are appended again to CustomFields instead of being replaced, e.g.
            // "k=1,k=2".
            addEntryIntoMap(key, value);
            buildCustomFieldsAsAString(key, value);
        }
    }

    public static String getRequestId() {
        return ThreadContext.containsKey("X-Kony-RequestId") ? ThreadContext.get("X-Kony-RequestId")
                : "";
    }

    /**
     * Adds entry of requestID and deviceSessionID for the given servlet request into LOG4J2 context, which will be available across the thread.
     * RequestID and deviceSessionID is fetched from attribute of the servlet request. If it is not available in attribute, it is fetched from
     * http header X-Kony-RequestId & X-Kony-Device-SessionId respectively. If requestID is not available in
     * request attribute and http header, unique requestId is generated.
     * New requestID and deviceSessionID is set as servlet request's attribute.
     *
     * @param request servlet request
     *
     */
    public static void addFromRequest(ServletRequest request) {
        setRequestId(request);
        setDeviceSessionId(request);
    }

    public static void setRequestId(String requestId) {
        if (StringUtils.isBlank(requestId)) {
            throw new IllegalArgumentException("RequestId cannot be null or empty");
        }
        addEntryIntoMap("X-Kony-RequestId", requestId);
    }

    /**
     * The attribute takes precedence over the header. A UUID is generated only when both are
     * blank, and the request attribute is written only when it was blank before.
     */
    public static String setRequestId(ServletRequest req) {
        String requestId = getFromAttributeOrHeader(req, "requestID", "X-Kony-RequestId");
        if (StringUtils.isBlank((String) req.getAttribute("requestID"))) {
            if (StringUtils.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString();
                LOGGER.D().debugLog(Logger.T, "Generated RequestId : {}", requestId);
            }
            req.setAttribute("requestID", requestId);
        }
        addEntryIntoMap("X-Kony-RequestId", requestId);
        return requestId;
    }

    /**
     * get the entry for DeviceSessionID from LOG4J2 context.
     *
     * @return DeviceSessionID
     */

    public static String getDeviceSessionId() {
        return ThreadContext.containsKey("X-Kony-Device-SessionId")
                ? ThreadContext.get("X-Kony-Device-SessionId")
                : "";
    }

    /**
     * sets the entry for DeviceSessionID into LOG4J2 context,
     *
     */
    public static void setDeviceSessionId(String deviceSessionId) {
        if (StringUtils.isBlank(deviceSessionId)) {
            throw new IllegalArgumentException("deviceSessionId cannot be null or empty");
        }
        addEntryIntoMap("X-Kony-Device-SessionId", deviceSessionId);
    }

    /**
     * sets the entry for DeviceSessionID into LOG4J2 context after reading from servlet request's attribute. If it is not available in attribute, it is fetched from
     * http header X-Kony-Device-SessionId. New deviceSessionID is set as servlet request's attribute.
     *
     * @param req servlet request
     * @return the deviceSessionID, or an empty string if none is available
     */
    public static String setDeviceSessionId(ServletRequest req) {
        String deviceSessionId = getFromAttributeOrHeader(req, "deviceSessionID",
                "X-Kony-Device-SessionId");
        if (StringUtils.isBlank((String) req.getAttribute("deviceSessionID"))) {
            if (StringUtils.isBlank(deviceSessionId)) {
                return "";
            }
            req.setAttribute("deviceSessionID", deviceSessionId);
        }
        addEntryIntoMap("X-Kony-Device-SessionId", deviceSessionId);
        return deviceSessionId;
    }

    /*
     * sets the entry for current stage in the log context
     *
     */

    public static void setStageName(String stageName) {
        if (StringUtils.isBlank(stageName)) {
            throw new IllegalArgumentException("Stage name cannot be null or empty");
        }
        // The old stage is removed first so that CustomFields holds at most one stage entry.
        removeStageFromCustomFieldAndThreadContext();
        addEntryIntoMap("stage", stageName);
        buildCustomFieldsAsAString("stage", stageName);
    }

    /*
     * remove the stage info from logging context
     *
     */

    public static void removeStageName() {
        ThreadContext.remove("stage");
        removeStageFromCustomFieldAndThreadContext();
    }

    /**
     * Clears the entire ThreadContext map and stack, including entries that were not set by this
     * class.
     */
    public static void remove() {
        ThreadContext.clearAll();
    }

    private static void addEntryIntoMap(String key, String value) {
        ThreadContext.put(key, value);
    }

    private static void buildCustomFieldsAsAString(String key, String value) {
        String keyValue = key + "=" + value;
        String customFields = ThreadContext.get("CustomFields");
        if (StringUtils.isBlank(customFields)) {
            addEntryIntoMap("CustomFields", keyValue);
        }
        else {
            addEntryIntoMap("CustomFields", customFields + "," + keyValue);
        }
    }

    private static void removeStageFromCustomFieldAndThreadContext() {
        String customFields = ThreadContext.get("CustomFields");
        if (StringUtils.isNotBlank(customFields)) {
            customFields = STAGE_PATTERN.matcher(customFields).replaceAll("");
            // Needed when the stage was the last entry: "a=1,stage=x" leaves "a=1," after the
            // regex.
            customFields = StringUtils.removeEnd(customFields, ",");
            ThreadContext.put("CustomFields", customFields);
        }
    }

    private static String getFromAttributeOrHeader(ServletRequest req, String attributeKey, String headerName) {
        String attributeValue = (String) req.getAttribute(attributeKey);
        LOGGER.D().debugLog(Logger.T, "{}: {}", attributeKey, attributeValue);

        if (StringUtils.isBlank(attributeValue)) {
            // The cast requires an HttpServletRequest; any other ServletRequest type fails here
            // with a ClassCastException.
            attributeValue = ((HttpServletRequest) req).getHeader(headerName);
            LOGGER.D().debugLog(Logger.T, "{} header: {}", attributeKey, attributeValue);
        }

        return attributeValue;
    }
}
