package com.solvavo.middleware.controller;

import com.solvavo.middleware.api.ServicesManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpSession;

/**
 * Stands in for the middleware server's DataControllerRequest of an integration service request,
 * with the headers (names matched in any case), attributes and ServicesManager it is given, and no
 * session.
 */
public class InProcessDataControllerRequest implements DataControllerRequest {

	private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, Object> attributes = new HashMap<>();
	private final ServicesManager servicesManager;

	public InProcessDataControllerRequest(Map<String, String> headers, Map<String, Object> attributes, ServicesManager servicesManager) {
		this.headers.putAll(headers);
		this.attributes.putAll(attributes);
		this.servicesManager = servicesManager;
	}

	@Override
	public String getHeader(String name) {
		return headers.get(name);
	}

	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public Iterator<String> getAttributeNames() {
		return attributes.keySet().iterator();
	}

	@Override
	public HttpSession getSession() {
		return null;
	}

	@Override
	public ServicesManager getServicesManager() {
		return servicesManager;
	}
}
