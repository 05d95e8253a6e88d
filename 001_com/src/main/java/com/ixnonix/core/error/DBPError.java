package com.ixnonix.core.error;

/**
 * An Error Interface which can be used to identify and set the error code maintained by any other layer
 */
public interface DBPError {
	
	/**
	 * Get the Error Code of the implemented exception
	 * 
	 * @return
	 */
	public int getErrorCode();
	
	/**
	 * Get the Error Code of the implemented exception as string
	 * 
	 * @return
	 */
	public default String getErrorCodeAsString() {
		// Lets callers that need text, such as the Result payload, use the int code as a string.
		return String.valueOf(this.getErrorCode());
	}
	
	/**
	 * Get the default Error Message belongs to the implemented exception
	 * 
	 * @return
	 */
	public String getErrorMessage();

}
