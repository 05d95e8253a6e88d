package com.solvavo.middleware.api.processor.manager;

import com.solvavo.middleware.api.processor.PayloadHandler;

/**
 * The response handed to object service processors.
 */
public interface FabricResponseManager {

	/**
	 * Reads and replaces the response's JSON payload through this handler.
	 */
	PayloadHandler getPayloadHandler();
}
