package com.ixnonix.core.util;

import com.solvavo.middleware.api.processor.manager.FabricRequestManager;
import com.solvavo.middleware.controller.DataControllerRequest;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility helper class to common functions
 */
public final class DBPUtils {

	private DBPUtils() {
	}

	/**
	 * @param dataControllerRequest
	 * @return String value of the KonyAuthToken
	 */
	public static String getKonyAuthToken(DataControllerRequest dataControllerRequest) {
		// Looks for the token in the X-Kony-Authorization header first, then in the "authToken"
		// query parameter; a header value wins when both are present.
		Object authToken = null;
		if (dataControllerRequest == null) {
			return null;
		}
		authToken = dataControllerRequest.getHeader("X-Kony-Authorization");
		if (authToken == null) {
			// This request type keeps query parameters as a request attribute named "queryparams"
			// instead of exposing them directly.
			Map<String, Object> queryParams = (Map<String, Object>) dataControllerRequest.getAttribute("queryparams");
			if (queryParams != null) {
				authToken = queryParams.get("authToken");
			}
		}
		// Throws ClassCastException if the header or parameter value is not a String; returns null
		// when neither source has a token.
		return String.class.cast(authToken);
	}

	/**
	 * @param fabricRequestManager
	 * @return String value of the KonyAuthToken
	 */
	public static String getKonyAuthToken(FabricRequestManager fabricRequestManager) {
		String authToken = null;
		if (fabricRequestManager == null) {
			return null;
		}
		// Same lookup order as the other overloads: header first, then the "authToken" query
		// parameter.
		authToken = fabricRequestManager.getHeadersHandler().getHeader("X-Kony-Authorization");
		if (authToken == null) {
			authToken = fabricRequestManager.getQueryParamsHandler().getParameter("authToken");
		}
		return authToken;
	}

	/**
	 * @param httpServletRequest
	 * @return String value of the KonyAuthToken
	 */
	public static String getKonyAuthToken(HttpServletRequest httpServletRequest) {
		String authToken = null;
		if (httpServletRequest == null) {
			return null;
		}
		// Same lookup order as the other overloads; getParameter also finds form fields posted in
		// the body.
		authToken = httpServletRequest.getHeader("X-Kony-Authorization");
		if (authToken == null) {
			authToken = httpServletRequest.getParameter("authToken");
		}
		return authToken;
	}

	/**
	 * Create Map out the attributes set on Request
	 *
	 * @param request
	 * @return attributes of Map<String, Object> type
	 */
	public static Map<String, Object> getRequestAttributesMap(DataControllerRequest request) {
		// Never returns null: a null request or no attribute names yields an empty map.
		Map<String, Object> attributesMap = new HashMap<>();
		if (request != null && request.getAttributeNames() != null) {
			// getAttributeNames() is called a second time here, so it must hand back a fresh
			// enumeration each time.
			request.getAttributeNames().forEachRemaining(attributeKey -> {
				attributesMap.put(attributeKey, request.getAttribute(attributeKey));
			});
		}
		return attributesMap;
	}

	/**
	 * Create Map out the attributes set on Request Session
	 *
	 * @param request
	 * @return attributes of Map<String, Object> type
	 */
	public static Map<String, Object> getSessionAttributesMap(DataControllerRequest request) {
		// Never returns null: a null request, no session, or no attribute names yields an empty
		// map.
		Map<String, Object> attributesMap = new HashMap<>();
		if (request != null && request.getSession() != null && request.getSession().getAttributeNames() != null) {
			Enumeration<String> attributeNames = request.getSession().getAttributeNames();
			String attributeName = null;
			while (attributeNames.hasMoreElements()) {
				attributeName = attributeNames.nextElement();
				attributesMap.put(attributeName, request.getSession().getAttribute(attributeName));
			}
		}
		return attributesMap;
	}
}
