/*
 * Resolves the tenant id for the current thread. It reads the log4j thread context first, else the
 * tenantId setting, which is then stored in that context so later calls on this thread read it
 * directly.
 */
package com.fendenor.logger.attributes;

import com.fendenor.logger.data.Configuration;

import org.apache.logging.log4j.ThreadContext;

public class TenantId {

    public static String get() {

        String tenantId = ThreadContext.get("tenantId");

        if (tenantId == null) {
            String defaultTenant = Configuration.getEnv("tenantId", null);
            if (defaultTenant != null) {
                ThreadContext.put("tenantId", defaultTenant);
            }
            // Null when neither source has a value, and the context is then left untouched.
            return defaultTenant;
        } else {
            return tenantId;
        }
    }

    public static void set(String tenantId) {
        ThreadContext.put("tenantId", tenantId);
    }
}
