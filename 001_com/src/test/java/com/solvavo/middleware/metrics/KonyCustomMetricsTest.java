/*
 * Tests the typed setters of KonyCustomMetricsDataSet and the JSON that KonyCustomMetrics builds
 * from it. Dates and timestamps, given as Date objects or strings, are stored as strings, and
 * getCustomMetricsJSON returns a JSON array whose first object holds the added values. The
 * timestamp test parses the stored strings to check that month, hour and offset survive. The last
 * test checks that bad dates, bad timestamps and null values throw MetricsException with their
 * Opstatus and leave the data set empty.
 */
package com.solvavo.middleware.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solvavo.middleware.exceptions.MetricsException;
import com.solvavo.middleware.exceptions.Opstatus;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class KonyCustomMetricsTest {

    @Test
    void buildsMetricsJson() throws Exception {
        KonyCustomMetricsDataSet dataSet = new KonyCustomMetricsDataSet();
        dataSet.setMetricsString("channel", "mobile");
        dataSet.setMetricsBoolean("first", true);
        dataSet.setMetricsLong("count", 42L);
        dataSet.setMetricsDouble("amount", 12.5);
        // A Date object is written back in the yyyy-MM-dd form it was parsed from.
        dataSet.setMetricsDate("day", new SimpleDateFormat("yyyy-MM-dd").parse("2021-11-30"));
        dataSet.setMetricsDate("due", "2021-12-01");
        // A timestamp string without an offset is kept exactly as written.
        dataSet.setMetricsTimestamp("at", "2021-12-01 13:04:05");
        // The quotes and backslash must be escaped in the JSON text; reading the same string back
        // shows they were.
        dataSet.setMetricsString("path", "say \"hi\" to C:\\");
        KonyCustomMetrics metrics = new KonyCustomMetrics();
        metrics.addCustomMetrics(dataSet);

        JSONObject json = new JSONArray(metrics.getCustomMetricsJSON()).getJSONObject(0);
        assertEquals("mobile", json.getString("channel"));
        assertEquals(true, json.getBoolean("first"));
        assertEquals(42L, json.getLong("count"));
        assertEquals(12.5, json.getDouble("amount"));
        assertEquals("2021-11-30", json.getString("day"));
        assertEquals("2021-12-01", json.getString("due"));
        assertEquals("2021-12-01 13:04:05", json.getString("at"));
        assertEquals("say \"hi\" to C:\\", json.getString("path"));
    }

    @Test
    void keepsMonthHourAndOffsetOfTimestamps() throws Exception {
        KonyCustomMetricsDataSet dataSet = new KonyCustomMetricsDataSet();
        // 13:04:05 at +05:30 is 07:34:05 UTC, and at -02:00 it is 15:04:05 UTC, so the expected
        // instants below show the offset was kept in the stored string.
        dataSet.setMetricsTimestamp("plus", "2021-03-02 13:04:05+05:30");
        dataSet.setMetricsTimestamp("minus", "2021-03-02 13:04:05-02:00");
        // A zone name instead of a numeric offset needs the "z" pattern to parse; GMT leaves the
        // time at 13:04:05 UTC.
        dataSet.setMetricsTimestamp("zone", "2021-03-02 13:04:05GMT");
        SimpleDateFormat zoned = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssXXX");
        assertEquals(Instant.parse("2021-03-02T07:34:05Z"), zoned.parse((String) dataSet.get("plus")).toInstant());
        assertEquals(Instant.parse("2021-03-02T15:04:05Z"), zoned.parse((String) dataSet.get("minus")).toInstant());
        assertEquals(Instant.parse("2021-03-02T13:04:05Z"),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ssz").parse((String) dataSet.get("zone")).toInstant());
    }

    @Test
    void badDateGivesItsOpstatus() {
        KonyCustomMetricsDataSet dataSet = new KonyCustomMetricsDataSet();
        assertEquals(Opstatus.METRICS_DATEPARSE_ERROR,
                assertThrows(MetricsException.class, () -> dataSet.setMetricsDate("due", "01/12/2021")).getOpstatus());
        assertEquals(Opstatus.METRICS_TS_ERROR,
                assertThrows(MetricsException.class, () -> dataSet.setMetricsTimestamp("at", "yesterday")).getOpstatus());
        assertEquals(Opstatus.METRICS_VALUE_NULL,
                assertThrows(MetricsException.class, () -> dataSet.setMetricsString("channel", null)).getOpstatus());
        // Size zero shows that none of the three failed setters left an entry behind.
        assertEquals(0, dataSet.size());
    }
}
