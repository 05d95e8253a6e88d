/*
 * Checks the host snapshot from MobileFabricDiagnostics and the common health-check values against
 * what the JVM reports itself. The snapshot JSON must carry no warning and at least as many
 * logical as physical processors. Its free memory must be in a 'number unit/number unit' form, and
 * its java.version and os.name must match the JVM's own. The health-check time must fall between
 * clock readings taken around the call, and its date string must equal the Instant form of that
 * same millisecond value.
 */
package com.wellato.mobilefabric.diagnostics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.mobilefabric.healthcheck.HealthCheckCommon;

import java.time.Instant;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class MobileFabricDiagnosticsTest {

    @Test
    void snapshotAndHealthCheckDescribeThisHost() {
        JSONObject snapshot = new JSONObject(new MobileFabricDiagnostics().collectDiagnostics());
        assertFalse(snapshot.has("warning"), snapshot.toString());
        assertTrue(snapshot.getInt("logicalProcessorCount") >= snapshot.getInt("physicalProcessorCount"));
        assertTrue(snapshot.getString("freeMemory").matches("[\\d.]+ \\w+/[\\d.]+ \\w+"), snapshot.toString());
        assertEquals(System.getProperty("java.version"), snapshot.getString("java.version"));
        assertEquals(System.getProperty("os.name"), snapshot.getString("os.name"));

        // Readings taken just before and just after the call bound the reported time.
        long before = System.currentTimeMillis();
        Map<String, String> values = HealthCheckCommon.getCommonValues();
        long millis = Long.parseLong(values.get("sys_time_millis"));
        assertTrue(millis >= before && millis <= System.currentTimeMillis());
        assertEquals(Instant.ofEpochMilli(millis).toString(), values.get("sys_local_dt"));
        assertEquals(TimeZone.getDefault().getDisplayName(), values.get("sys_tz"));
    }
}
