/*
 * Helpers for Apache Commons Configuration: one reorders a CompositeConfiguration so a new source
 * gets looked up ahead of the existing ones, the other loads key/value rows from a database table
 * into an in-memory MapConfiguration. The loaded map is a snapshot taken at call time, so later
 * table changes are not seen by it.
 */
package com.wellato.mobilefabric.config;

import com.wellato.mobilefabric.fendenor.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.MapConfiguration;

public final class ConfigurationHelper {

    private static final Logger LOGGER = Logger.getLogger(ConfigurationHelper.class);

    /**
     * This method will take the configuration file object as input and insert the configuration to be added at the head
     * of the configurations.
     */
    public static void insertAtStart(final CompositeConfiguration compositeConfig,
            final AbstractConfiguration configToAdd) {
        // For a composite with 0 configurations the loop below does not run and configToAdd is
        // simply added.
        final int configSize = compositeConfig.getNumberOfConfigurations();
        final List<Configuration> tempList = new ArrayList<>(configSize);
        // The loop starts at 1 and always takes index 0, so it detaches all but the last
        // configuration; with 3 entries it moves the first 2 into tempList, leaving the third in
        // place.
        for (int i = 1; i < configSize; i++) {
            final Configuration aConf = compositeConfig.getConfiguration(0);
            tempList.add(aConf);
            compositeConfig.removeConfiguration(aConf);
        }
        // configToAdd is added before the saved configurations are re-added in their original
        // order, so it is consulted ahead of them.
        compositeConfig.addConfiguration(configToAdd);
        tempList.forEach(c -> compositeConfig.addConfiguration(c));
    }

    public static AbstractConfiguration getCachedDatabaseConfiguration(Connection connection, String tableName,
            String keyColumn, String valueColumn) {
        // Column and table names are inserted into the SQL text as given; the query has no WHERE
        // clause and reads every row.
        final String stmtStr = String.format("SELECT %s, %s FROM %s", keyColumn, valueColumn, tableName);
        final Map<String, Object> map = new HashMap<String, Object>();
        try (final Statement stmt = connection.createStatement()) {
            try (final ResultSet rs = stmt.executeQuery(stmtStr)) {
                while (rs.next()) {
                    // Keys are read as strings; if the key column repeats a value, the later row
                    // overwrites the earlier one in the map.
                    map.put(rs.getString(keyColumn), rs.getObject(valueColumn));
                }
            }
        } catch (final SQLException e) {
            // An SQLException is logged, not thrown, so the caller gets a configuration holding
            // whatever rows were read before the failure, possibly none.
            LOGGER.E().errorLog(Logger.T, "Failed to read properties from table: {}", tableName);
            LOGGER.E().errorLog(Logger.T, "{}", e);
        }
        return new MapConfiguration(map);
    }

    private ConfigurationHelper() {
    }
}
