package com.wellato.api.common;

/**
 * Builds gateway log messages that name the tenant and the request they belong to.
 */
public final class CustomLogger {

    private CustomLogger() {
    }

    /**
     * Prefixes the message with the tenant and request ids, e.g. "[tenant=acme][requestId=r1] msg";
     * a null context leaves the message as it is.
     */
    public static String logMsg(TenantContext tenantContext, String message) {
        if (tenantContext == null) {
            return message;
        }
        // Null ids print as "null" in the prefix rather than being left out.
        return "[tenant=" + tenantContext.getTenantId() + "][requestId=" + tenantContext.getGlobalRequestId() + "] "
                + message;
    }

    public static String logSentRequest(TenantContext tenantContext, String method, String url) {
        return logMsg(tenantContext, "Sent request: " + method + " " + url);
    }

    public static String logReceivedResponse(TenantContext tenantContext, String method, String url, int statusCode) {
        // Example: GET, "/a" and 200 give "Received response: GET /a HTTP 200" after the prefix.
        return logMsg(tenantContext, "Received response: " + method + " " + url + " HTTP " + statusCode);
    }
}
