/*
 * Covers configuration and utility helpers against a local PostgreSQL database and in memory. The
 * first test seeds a two-row key/value table and reads it with getCachedDatabaseConfiguration. It
 * then places that configuration at the front of a CompositeConfiguration so its values override a
 * map. It also checks that a missing table yields an empty configuration and that DBUtils does not
 * report PostgreSQL as DB2. The second test checks RetryCommand succeeding after transient
 * failures and failing once its tries run out, plus conversions in TypeConverter, FabricVersion
 * and ReflectionUtils.
 */
package com.wellato.mobilefabric.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;
import com.wellato.mobilefabric.util.DBUtils;
import com.wellato.mobilefabric.util.FabricVersion;
import com.wellato.mobilefabric.util.ReflectionUtils;
import com.wellato.mobilefabric.util.RetryCommand;
import com.wellato.mobilefabric.util.TypeConverter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.MapConfiguration;
import org.junit.jupiter.api.Test;
import org.postgresql.ds.PGSimpleDataSource;

class ConfigurationHelperTest {

    /**
     * Points at the local mobilefabric database that these tests expect to be running.
     */
    private static PGSimpleDataSource dataSource() {
        PGSimpleDataSource dataSource = new PGSimpleDataSource();
        dataSource.setUrl("jdbc:postgresql://127.0.0.1:5432/mobilefabric");
        dataSource.setUser("mobilefabric");
        dataSource.setPassword("mobilefabric");
        return dataSource;
    }

    @Test
    void readsDatabaseConfigurationAndPutsItFirst() throws Exception {
        PGSimpleDataSource dataSource = dataSource();
        try (Connection connection = dataSource.getConnection()) {
            try (Statement statement = connection.createStatement()) {
                // Dropping the table first lets the test run again against the same database.
                statement.execute("DROP TABLE IF EXISTS util_config");
                statement.execute("CREATE TABLE util_config (prop_key VARCHAR(64), prop_value VARCHAR(64))");
            }
            try (PreparedStatement insert = connection.prepareStatement("INSERT INTO util_config VALUES (?, ?)")) {
                for (String[] row : new String[][] {{"timeout", "30"}, {"region", "eu"}}) {
                    insert.setString(1, row[0]);
                    insert.setString(2, row[1]);
                    insert.execute();
                }
            }
            AbstractConfiguration fromDb = ConfigurationHelper.getCachedDatabaseConfiguration(connection, "util_config", "prop_key", "prop_value");
            assertEquals("30", fromDb.getString("timeout"));

            CompositeConfiguration composite = new CompositeConfiguration();
            composite.addConfiguration(new MapConfiguration(Map.of("timeout", "10", "mode", "file")));
            // CompositeConfiguration answers from the first configuration that holds a key. After
            // insertAtStart, 'timeout' resolves to 30 from the database rather than 10 from the
            // map, while 'mode', present only in the map, still resolves to 'file'.
            ConfigurationHelper.insertAtStart(composite, fromDb);
            assertEquals(30, composite.getInt("timeout"));
            assertEquals("file", composite.getString("mode"));

            // A table that does not exist yields an empty configuration rather than an exception.
            assertTrue(ConfigurationHelper.getCachedDatabaseConfiguration(connection, "no_such_table", "k", "v").isEmpty());
        }
        assertFalse(DBUtils.isDb2Database(dataSource));
    }

    @Test
    void retriesConvertsAndInstantiates() {
        AtomicInteger tries = new AtomicInteger();
        // With 3 as the second argument, this command throws on calls 1 and 2 and returns 'done'
        // on call 3. performWithRetry must therefore make at least three calls.
        RetryCommand<String> flaky = new RetryCommand<String>("flaky", 3, 1) {
            @Override
            protected String perform() {
                if (tries.incrementAndGet() < 3) {
                    throw new IllegalStateException("not yet");
                }
                return "done";
            }
        };
        assertEquals("done", flaky.performWithRetry());
        RetryCommand<String> failing = new RetryCommand<String>("failing", 2, 1) {
            @Override
            protected String perform() {
                throw new IllegalStateException("never");
            }
        };
        // When every call throws, the test expects the failure to surface as
        // MobileFabricRuntimeException, not as the IllegalStateException itself.
        assertThrows(MobileFabricRuntimeException.class, failing::performWithRetry);

        // A primitive target class yields the boxed Long 42L. For an unparsable input, the
        // three-argument form returns the supplied default 7.
        assertEquals(42L, TypeConverter.toType("42", long.class));
        assertEquals(7, TypeConverter.toType("x", Integer.class, 7));
        // '6_0_0_GA' becomes '6 0 0': underscores turn into spaces and the trailing GA part is
        // dropped.
        assertEquals("6 0 0", FabricVersion.convertFabricVersion("6_0_0_GA"));
        assertEquals(new StringBuilder().getClass(), ReflectionUtils.newInstanceQuietly("java.lang.StringBuilder").getClass());
        // An unknown class name yields null rather than an exception.
        assertNull(ReflectionUtils.newInstanceQuietly("no.such.Type"));
    }
}
