package com.wellato.mobilefabric.healthcheck;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Commonly used methods and enums needed for building Health Check common information.
 *
 */

public final class HealthCheckCommon {

    private HealthCheckCommon() {

    }


    // enum to identify the common parameter and its value for health check
    public enum Parameter {
        SYSTEM_TIME_IN_MILLISECONDS("sys_time_millis"),
        SYSTEM_TIMEZONE("sys_tz"),
        SYSTEM_LOCAL_DATETIME("sys_local_dt");
        private String name;

        private Parameter(String name) {
            this.name = name;
        }

        /**
         * Returns the parameter name
         *
         * @return parameter name
         */
        public String getParameterName() {
            return name;
        }
    }

    /**
     * Utility method to build the common information required for health check.
     * This consists of current time in milliseconds, the ISO-8601 date-time of that instant and the display name
     * of the default time zone
     *
     * @return map of common parameter name and its value
     */
    public static Map<String, String> getCommonValues() {
        // One timestamp feeds both time entries, so the millisecond value and the ISO-8601 text
        // always describe the same instant; for example 0 gives "1970-01-01T00:00:00Z".
        Map<String, String> commonValueMap = new HashMap<>();
        final long timeInstant = System.currentTimeMillis();
        commonValueMap.put(Parameter.SYSTEM_TIME_IN_MILLISECONDS.getParameterName(), String.valueOf(timeInstant));
        commonValueMap.put(Parameter.SYSTEM_LOCAL_DATETIME.getParameterName(), Instant.ofEpochMilli
                (timeInstant).toString());
        // This is the display name of the JVM default zone, while the ISO text above is always in
        // UTC.
        commonValueMap.put(Parameter.SYSTEM_TIMEZONE.getParameterName(), TimeZone.getDefault().getDisplayName());
        return commonValueMap;
    }
}
