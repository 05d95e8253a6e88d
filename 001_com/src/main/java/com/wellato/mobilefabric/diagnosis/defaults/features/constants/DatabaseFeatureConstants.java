/*
 * Holds per-engine SQL that reads the maximum and current connection counts, plus the engine type
 * names, input property keys and log message templates for the database diagnosis feature. The
 * class holds only constants, and the private constructor blocks instances.
 */
package com.wellato.mobilefabric.diagnosis.defaults.features.constants;

/**
 * Holds the various constants used by Database Feature. Typically includes
 * SQL's used to probe parameters
 *
 *
 */
public final class DatabaseFeatureConstants {

	/* List of SQL queries to get Max Connections */
	public static final String MYSQL_MAX_CONNECTIONS_QUERY = "show variables like 'max_connections'";
	/**
	 * MySQL and MariaDB share identical statements. The queries return the value in different
	 * shapes: SHOW VARIABLES yields a name/value row, while the Postgres query selects every
	 * pg_settings column.
	 */
	public static final String MSSQL_MAX_CONNECTIONS_QUERY = "select maximum from sys.configurations c where name = 'user connections'";
	public static final String ORACLE_MAX_CONNECTIONS_QUERY = "SELECT value FROM v$parameter WHERE name = 'sessions'";
	public static final String POSTGRES_MAX_CONNECTIONS_QUERY = "SELECT * FROM   pg_settings WHERE  name = 'max_connections'";
	public static final String MARIADB_MAX_CONNECTIONS_QUERY = "show variables like 'max_connections'";

	/* List of SQL queries to get current Connections */
	public static final String MYSQL_CURRENT_CONNECTIONS_QUERY = "show status where variable_name = 'threads_connected'";
	/**
	 * These count sessions rather than read a setting, so each returns a single count. The
	 * exception is the MySQL and MariaDB SHOW STATUS row, which holds the variable name and its
	 * value.
	 */
	public static final String MSSQL_CURRENT_CONNECTIONS_QUERY = "select count(dbid) from sys.sysprocesses";
	public static final String ORACLE_CURRENT_CONNECTIONS_QUERY = "SELECT count(*) FROM V$SESSION";
	public static final String POSTGRES_CURRENT_CONNECTIONS_QUERY = "select count(*) from pg_stat_activity";
	public static final String MARIADB_CURRENT_CONNECTIONS_QUERY = "show status where variable_name = 'threads_connected'";

	/* Database types */
	public static final String MYSQL = "mysql";
	public static final String MSSQL = "sqlserver";
	public static final String ORACLE = "oracle";
	public static final String POSTGRES = "postgresql";
	public static final String MARIADB = "mariadb";

	/* Property names */
	public static final String HOST = "db_host";
	public static final String TYPE = "db_type";
	/**
	 * DatabaseFeatureFunctionSupplier reads these keys from the input parameter map before it
	 * registers a connection.
	 */
	public static final String USER = "db_user";
	public static final String PASSWORD = "db_password";

	public static final String JDBC_PREFIX = "jdbc:";
	/**
	 * Concatenated as JDBC_PREFIX + ORACLE + ORACLE_EXT, these spell jdbc:oracle:thin:@, the
	 * Oracle thin-driver URL prefix.
	 */
	public static final String ORACLE_EXT = ":thin:@";

	/* Error Messages */
	public static final String CONN_ERROR = "Error establishing connection to {}, verify credentials for user {}";
	/**
	 * CONN_ERROR takes two arguments, host then user; the other templates take one.
	 */
	public static final String VERSION_ERROR = "Error fetching DB version, verify connection to {}";
	public static final String MAX_CONN_ERROR = "Error fetching max conn, verify connection to {}";
	public static final String CURR_CONN_ERROR = "Error fetching current conn, verify connection to {}";
	public static final String TYPE_ERROR = "Error fetching DB type, verify connection to {}";

	private DatabaseFeatureConstants() {

	}

}
