/*
 * Declares lookups between concrete URLs and configured URL patterns, each keyed by verb, which
 * return the matching pattern, its resource name or the path parameter values.
 */
package com.wellato.mobilefabric.rest;

import java.util.Map;

public interface ResourceTracer {

	String addConfigureUrl(String configuredUrl, String verb,
			String resourceName);

	String identifyConfiguredResourceUrl(String dynamicUrl, String verb);

	String getConfiguredResourceName(String dynamicUrl, String verb);

	String getConfiguredResourceNameUsingConfiguredUrl(String configuredUrl,
			String verb);

	Map<String, String> resolveToPathParamsByConfigUrl(String configUrl,
			String dynamicUrl);

	Map<String, String> resolveToPathParams(String dynamicUrl, String verb);

}
