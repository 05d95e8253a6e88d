package com.ixnonix.core.error;

/**
 * Error codes raised by the DBP core layer itself.
 */
public enum DBPCoreErrorCodes implements DBPError {

	UNAUTHORIZED_ACCESS(10401, "Unauthorized access to the requested service"),
	SERVICE_EXECUTION_ERROR(10500, "Error occurred while executing the service");

	private final int errorCode;
	private final String errorMessage;

	DBPCoreErrorCodes(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}
}
