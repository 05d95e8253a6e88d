/*
 * Checked exception that carries a string error code alongside its message, and writes both to the
 * error log as soon as it is constructed.
 */
package com.solvavo.middleware.exceptions;

import com.wellato.mobilefabric.fendenor.Logger;

public class WorkflowServiceException extends Exception {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(WorkflowServiceException.class);
	private final String errorCode;
	
	public WorkflowServiceException(String message, String errorCode){
        this(message, errorCode, null);
	}
	
    public WorkflowServiceException(String message, String errorCode, Throwable rootException){
        super(message, rootException);
        this.errorCode = errorCode;
        // Logging happens in the constructor, so every instance is logged even if it is never
        // thrown. For example, code "101" gives "MW101: WorkflowServiceException - <message>", and
        // the root exception, null from the two-argument form, is logged next.
        WorkflowServiceException.LOGGER.E().errorLog(Logger.T, "MW{}: {} - {}", errorCode, getClass().getSimpleName(), getMessage());
        WorkflowServiceException.LOGGER.E().errorLog(Logger.T, "{}", rootException);
    }

	/**
	 * @return the errorCode
	 */
	public String getErrorCode() {
		return errorCode;
	}
}
