/*
 * Wraps a failure together with an optional DBPError, which getDBPError returns. getMessage merges
 * the superclass message with that error's code and message.
 */
package com.ixnonix.core.error;

import org.apache.commons.lang3.StringUtils;

/**
 * A top level exception class which is extendable by other layers for wrapping checked exceptions
 */
public class DBPApplicationException extends Exception{

	private static final long serialVersionUID = 5216903486068331718L;
	
	private DBPError dbpError;

	public DBPApplicationException(DBPError dbpError) {
		super();
		this.dbpError = dbpError;
	}

	public DBPApplicationException(DBPError dbpError, String message) {
		super(message);
		this.dbpError = dbpError;
	}

	public DBPApplicationException(DBPError dbpError, Throwable cause) {
		super(cause);
		this.dbpError = dbpError;
	}

	public DBPApplicationException(DBPError dbpError, String message, Throwable cause) {
		super(message, cause);
		this.dbpError = dbpError;
	}
	
	public DBPError getDBPError() {
		return this.dbpError;
	}
	
	@Override
	public String getMessage() {
		// With the message "Timeout" and an error whose code is 100 and message "Failed", the
		// result is "Timeout and with [ErrorCode=100,  Message=Failed]". A blank message and a
		// null error give an empty string.
		StringBuilder builder = new StringBuilder();
		String message = super.getMessage();
		if(StringUtils.isNotBlank(message)) {
			builder.append(message);
		}
		if(dbpError != null) {
			// The joining text is added only when a message precedes the error part.
			if(builder.length() > 0) {
				builder.append(" and with ");
			}
			builder.append("[ErrorCode=").append(dbpError.getErrorCodeAsString()).append(", ")
				   .append(" Message=").append(String.valueOf(dbpError.getErrorMessage())).append("]");
		}
		return builder.toString();
	}

}
