/*
 * Gives object service processors the request's headers and query parameters through handlers, and
 * the services manager for reaching configuration, identity and other services.
 */
package com.solvavo.middleware.api.processor.manager;

import com.solvavo.middleware.api.ServicesManager;
import com.solvavo.middleware.api.processor.HeadersHandler;
import com.solvavo.middleware.api.processor.QueryParamsHandler;

/**
 * The request handed to object service processors.
 */
public interface FabricRequestManager {

	HeadersHandler getHeadersHandler();

	QueryParamsHandler getQueryParamsHandler();

	ServicesManager getServicesManager();
}
