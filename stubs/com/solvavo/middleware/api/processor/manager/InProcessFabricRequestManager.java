package com.solvavo.middleware.api.processor.manager;

import com.solvavo.middleware.api.ServicesManager;
import com.solvavo.middleware.api.processor.HeadersHandler;
import com.solvavo.middleware.api.processor.QueryParamsHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the middleware server's FabricRequestManager of an object service request, with
 * the headers (names matched in any case), query parameters and ServicesManager it is given.
 */
public class InProcessFabricRequestManager implements FabricRequestManager, HeadersHandler, QueryParamsHandler {

	private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, String> queryParams = new HashMap<>();
	private final ServicesManager servicesManager;

	public InProcessFabricRequestManager(Map<String, String> headers, Map<String, String> queryParams, ServicesManager servicesManager) {
		this.headers.putAll(headers);
		this.queryParams.putAll(queryParams);
		this.servicesManager = servicesManager;
	}

	@Override
	public HeadersHandler getHeadersHandler() {
		return this;
	}

	@Override
	public QueryParamsHandler getQueryParamsHandler() {
		return this;
	}

	@Override
	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	@Override
	public String getHeader(String name) {
		return headers.get(name);
	}

	@Override
	public String getParameter(String name) {
		return queryParams.get(name);
	}
}
