/*
 * Needs a local PostgreSQL database. It creates a table with a unique name, points a Log4j JDBC
 * configuration at it through system properties, writes one line and reads the row back. The row
 * is expected to hold a literal source, the formatted line, a timestamp, and a large object whose
 * gzip-decompressed content is the level followed by the line. The finally block unlinks the large
 * objects and drops the table whether or not the assertions pass.
 */
package com.wellato.mobilefabric.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.mobilefabric.fendenor.Logger;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.zip.GZIPInputStream;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;

class MfJdbcAppenderTest {

    @Test
    void insertsLiteralPatternTimestampAndCompressedColumns() throws Exception {
        // The millisecond suffix gives each run its own table name.
        String table = "mf_jdbc_log_" + System.currentTimeMillis();
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/mobilefabric",
                "mobilefabric", "mobilefabric"); Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE IF NOT EXISTS " + table
                    + " (source VARCHAR(20), message VARCHAR(4000), logged_at TIMESTAMP, payload OID)");
            try {
                System.setProperty("plugins.table", table);
                System.setProperty("log4j2.configurationFile", "plugins/jdbc-log4j2.xml");
                // One second earlier than now, so small clock or rounding differences in the
                // stored timestamp do not fail the check.
                long before = System.currentTimeMillis() - 1000;
                Logger.getLogger(MfJdbcAppenderTest.class).I().infoLog(Logger.T, "payment {} booked", 7);
                // Shutdown comes before the query so the appender has written and closed.
                LogManager.shutdown();

                // lo_get returns the bytes of the large object whose OID is in payload.
                try (ResultSet rows = statement.executeQuery("SELECT source, message, logged_at, lo_get(payload) FROM "
                        + table)) {
                    assertTrue(rows.next());
                    assertEquals("mfjdbc", rows.getString(1));
                    String message = rows.getString(2);
                    assertTrue(message.contains("msg=\"payment 7 booked\""), message);
                    assertTrue(rows.getTimestamp(3).getTime() >= before);
                    byte[] payload = new GZIPInputStream(new ByteArrayInputStream(rows.getBytes(4))).readAllBytes();
                    // The decompressed payload is the level name, a space and the same text as the
                    // message column.
                    assertEquals("INFO " + message, new String(payload, StandardCharsets.UTF_8));
                    // Exactly one row is expected.
                    assertTrue(!rows.next());
                }
            } finally {
                // lo_unlink frees each large object first, since dropping the table leaves the
                // objects behind.
                statement.execute("SELECT lo_unlink(payload) FROM " + table);
                statement.execute("DROP TABLE " + table);
            }
        }
    }
}
