package com.wellato.mobilefabric.diagnosis.defaults.features.utility;

import com.wellato.mobilefabric.diagnosis.DiagException;
import com.wellato.mobilefabric.diagnosis.DiagStateHolder;
import com.wellato.mobilefabric.diagnosis.defaults.DiagnosisLogger;
import com.wellato.mobilefabric.fendenor.Logger;
import com.microsoft.sqlserver.jdbc.SQLServerDriver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import oracle.jdbc.driver.OracleDriver;

import org.apache.commons.lang3.StringUtils;

/**
 * This class contains functions for Database feature
 * category
 *
 */
public final class DatabaseFeatureUtility {

    private static final Logger LOGGER = DiagnosisLogger.getInstance();

    /**
     * Keyed by the lower-case type names that registerConnection accepts; isSupportedDatabase and
     * getDriverForDB look types up here, so a type absent from this map has no driver.
     */
    private static final Map<String, Driver> DB_DRIVERS = registerDrivers();

    /**
     * Each query here must have a matching key in QUERY_CURRENT_CON and DB_DRIVERS, or the lookup
     * yields null for that type.
     */
    private static final Map<String, String> QUERY_MAX_CON = registerMaxConQueries();

    private static final Map<String, String> QUERY_CURRENT_CON = registerCurrentConQueries();

    /**
     * Shared by all callers: the last registerConnection wins, and every getter reads whichever
     * connection is current.
     */
    private static Connection connection;

    private static String hostName;

    private static String username;

    private static String dbType;

    private static SQLException connectionError;

    /**
     * Returns the strings "true"/"false" rather than a boolean because every feature getter
     * returns Object, and on failure a DiagException is returned, not thrown.
     */
    public static Object isDBAccessible() {
        try {
            if (connectionError != null) {
                throw connectionError;
            }
            return (connection != null && !connection.isClosed()) ? "true" : "false";
        } catch (SQLException ex) {
            LOGGER.E().errorLog(Logger.T, "Error establishing connection to {}, verify credentials for user {}",
                    hostName, username);
            LOGGER.E().errorLog(Logger.T, "{}", ex);
            return new DiagException(
                    ex.getMessage() + "Error establishing connection to {}, verify credentials for user {}");
        }
    }

    public static Object getDBType() {
        try {
            return connection != null ? connection.getMetaData().getDatabaseProductName() : null;
        } catch (SQLException ex) {
            LOGGER.E().errorLog(Logger.T, "Error fetching DB type, verify connection to {}", hostName);
            return new DiagException(ex.getMessage() + "Error fetching DB type, verify connection to {}");
        }
    }

    public static Object getDBVersion() {
        try {
            return connection != null ? connection.getMetaData().getDatabaseProductVersion() : null;
        } catch (SQLException ex) {
            LOGGER.E().errorLog(Logger.T, "Error fetching DB version, verify connection to {}", hostName);
            return new DiagException(ex.getMessage() + "Error fetching DB version, verify connection to {}");
        }
    }

    /**
     * For mysql, mariadb and postgresql the queries return a name/value row, so the value sits in
     * column 2; the others return the value alone in column 1.
     */
    public static Object getMaxConnections() {
        try {
            String query = QUERY_MAX_CON.get(dbType);
            // Column indexes are 1-based in JDBC, so 2 means the second column of the first row.
            int index = StringUtils.equals(dbType, "mysql") || StringUtils.equals(dbType, "postgresql")
                    || StringUtils.equals(dbType, "mariadb") ? 2 : 1;
            return executeQuery(query, index);
        } catch (SQLException ex) {
            LOGGER.E().errorLog(Logger.T, "Error fetching max conn, verify connection to {}", hostName);
            return new DiagException(ex.getMessage() + "Error fetching max conn, verify connection to {}");
        }
    }

    /**
     * Postgresql is missing from the column-2 list here because its query is a count(*), which has
     * a single column.
     */
    public static Object getCurrentConnections() {
        try {
            String query = QUERY_CURRENT_CON.get(dbType);
            int index = StringUtils.equals(dbType, "mysql") || StringUtils.equals(dbType, "mariadb") ? 2 : 1;
            return executeQuery(query, index);
        } catch (SQLException ex) {
            LOGGER.E().errorLog(Logger.T, "Error fetching current conn, verify connection to {}", hostName);
            return new DiagException(ex.getMessage() + "Error fetching current conn, verify connection to {}");
        }
    }

    /**
     * Registers a connection to the database
     *
     * @param host
     * @param type
     * @param user
     * @param password
     */
    public static void registerConnection(String host, String type, String user, String password,
            DiagStateHolder cachedState) {
        // A connection already held in cachedState under "DB" is reused instead of opening a new
        // one.
        try {
            Connection cachedConnection = ((Connection) cachedState.getState().get("DB"));
            // The context fields are set before the connect attempt, so getContext reports them
            // even if connecting fails.
            hostName = host;
            dbType = type;
            username = user;
            connectionError = null;
            // Runs after hostName is saved, so logs and context show the host as given, not the
            // JDBC URL.
            host = transformToJdbcUrl(host, dbType);
            if (Objects.isNull(cachedConnection)) {
				Driver driver = getDriverForDB(dbType);
				// Registering a driver that is already registered adds it again in DriverManager's
				// list; getConnection still picks the first that accepts the URL.
				DriverManager.registerDriver(driver);
				connection = DriverManager.getConnection(host, user, password);
			} else {
				connection = cachedConnection;
			}
			// Written back so a later registerConnection or closeConnection with the same holder
			// sees this connection.
			cachedState.getState().put("DB", connection);
            LOGGER.D().debugLog(Logger.T, "connection established to host {}", host);
        } catch (SQLException ex) {
            LOGGER.E().errorLog(Logger.T, "Error establishing connection to {}, verify credentials for user {}",
                    hostName, username);
            connectionError = ex;
            // The getters must not go on reporting an earlier database under the new host.
            connection = null;
        }

    }

	/**
	 * Matching is exact and case-sensitive, and a null type returns false.
	 */
	public static boolean isSupportedDatabase(String type) {
		for (String db : DB_DRIVERS.keySet()) {
			if (StringUtils.equals(db, type)) {
				return true;
			}
		}
		return false;
	}
    /**
     * Get the driver object for the database type
     * 
     * @param db
     * @return the driver of the db or {@code null} if No Supported Driver for DB
     */
    private static Driver getDriverForDB(String db) {
        return DB_DRIVERS.get(db);
    }

    /**
     * Closes the connection
     */
    public static void closeConnection(DiagStateHolder cachedState) {
        // Both the static connection and the cached one are closed; when they are the same object,
        // the second close acts on a closed connection.
        try {
            // Removed from the holder, so a later registerConnection opens a new connection.
            Connection cachedConnection = ((Connection) cachedState.getState().remove("DB"));
            if (Objects.nonNull(connection)) {
                connection.close();
            }
            if (Objects.nonNull(cachedConnection)) {
                cachedConnection.close();
            }
        } catch (Exception e) {
            LOGGER.W().warnLog(Logger.T, "Error closing connection to host {}", hostName);
        } finally {
            connection = null;
            // This only clears the parameter; the "DB" entry was already removed from the holder.
            cachedState = null;
        }
    }

    /**
     * Returns the context for the Database Features
     */
    public static Map<String, String> getContext() {
        Map<String, String> context = new HashMap<String, String>();
        context.put("db_host", hostName);
        context.put("db_type", dbType);
        context.put("db_user", username);
        return context;
    }

    /**
     * Executes a DB query
     *
     */
    private static Object executeQuery(String query, int resultSetIndex) throws SQLException {
        // No connection gives null; a failed query throws SQLException to the caller, and only other
        // failures are logged and turned into null.
        try {
            if (connection == null) {
                return null;
            }
            try (PreparedStatement statement = connection.prepareStatement(query);
                    ResultSet result = statement.executeQuery()) {
                // Only the first row is read; a null column value becomes the string "null".
                return result.next() ? String.valueOf(result.getObject(resultSetIndex)) : null;
            }
        } catch (RuntimeException e) {
            LOGGER.E().errorLog(Logger.T, "connection not establied to host {}", hostName);
            LOGGER.E().errorLog(Logger.T, "{}", e);
            return null;
        }

    }

    /**
     * Registers default max connections queries to be executed for each database
     * type
     * 
     * @return map of type database and the query to fetch max connection for that
     *         db
     */
    private static Map<String, String> registerMaxConQueries() {
        Map<String, String> queries = new HashMap<String, String>();
        queries.put("mysql", "show variables like 'max_connections'");
        queries.put("sqlserver", "select maximum from sys.configurations c where name = 'user connections'");
        queries.put("oracle", "SELECT value FROM v$parameter WHERE name = 'sessions'");
        queries.put("postgresql", "SELECT * FROM   pg_settings WHERE  name = 'max_connections'");
        queries.put("mariadb", "show variables like 'max_connections'");
        return queries;
    }

    /**
     * Register the current connections in the data source queries to be executed for
     * each database type
     * 
     * @return map of type database and the query to fetch active connections
     *         connection for that db
     */
    private static Map<String, String> registerCurrentConQueries() {
        Map<String, String> queries = new HashMap<String, String>();
        queries.put("mysql", "show status where variable_name = 'threads_connected'");
        queries.put("sqlserver", "select count(dbid) from sys.sysprocesses");
        queries.put("oracle", "SELECT count(*) FROM V$SESSION");
        queries.put("postgresql", "select count(*) from pg_stat_activity");
        queries.put("mariadb", "show status where variable_name = 'threads_connected'");
        return queries;
    }

    /**
     * Register the default database drivers
     */
    private static Map<String, Driver> registerDrivers() {
        // One constructor throwing SQLException stops the rest, leaving a partial map; later types
        // are then unsupported.
        Map<String, Driver> drivers = new HashMap<String, Driver>();
        try {
            drivers.put("mysql", new com.mysql.jdbc.Driver());
            drivers.put("sqlserver", new SQLServerDriver());
            drivers.put("oracle", new OracleDriver());
            drivers.put("postgresql", new org.postgresql.Driver());
            drivers.put("mariadb", new org.mariadb.jdbc.Driver());
        } catch (SQLException e) {
            LOGGER.E().errorLog(Logger.T, "Error loading database Drivers", e);
        }
        return drivers;
    }

    /**
     * Transforms the database host to JDBC url based on database type
     * 
     * @param url
     * @param db
     */
    private static String transformToJdbcUrl(String url, String db) {
		if (url.startsWith("http")) {
			url = url.split("//")[1];
		}
		// A null db throws NullPointerException here, since switch on a String dereferences it.
		switch (db) {

		// Oracle thin URLs use "@" instead of "//", e.g. "jdbc:oracle:thin:@dbhost:1521/svc".
		case "oracle":
			return "jdbc:" + db + ":thin:@" + url;
		default:
			return "jdbc:" + db + "://" + url;
		}
	}

    private DatabaseFeatureUtility() {
    }

}
