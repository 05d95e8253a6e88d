/*
 * Decides whether a DataSource points at a DB2 database by opening a connection and checking the
 * product name in its metadata.
 */
package com.wellato.mobilefabric.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;

public final class DBUtils {
	
	public static boolean isDb2Database(DataSource dataSource) {
    	if (dataSource == null) {
    		return false;
    	}
    	
		try (Connection connection = dataSource.getConnection()){
			String productName = connection.getMetaData().getDatabaseProductName();
			// Matches case-insensitively on either "DB2" or "IBM", so a product name such as
			// "DB2/LINUXX8664" returns true, and a null name returns false.
			return StringUtils.containsIgnoreCase(productName, "DB2") ||
					StringUtils.containsIgnoreCase(productName, "IBM");
		} catch (SQLException e) {
			// ignore by returning false
			return false;
		}
    }
    
    private DBUtils() {
        // no instantiation
    }
}
