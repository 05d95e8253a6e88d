/*
 * Maps API interfaces to implementation classes, grouped by the API type a mapper declares, and
 * resolves an interface to one shared implementation instance. registerAPIMappings fills a single
 * registry from a mapper. The static getMappedAPI first checks a process-wide cache, then searches
 * the registry of each APIImplementationTypes constant in declaration order. It creates the first
 * match it finds and caches that instance.
 */
package com.ixnonix.core.api;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class APIRegistry {

	private static final Logger LOG = LogManager.getLogger(APIRegistry.class);

	/**
	 * Shared by all registries, so once an interface is cached, later registrations no longer
	 * change what it resolves to.
	 */
	private static final Map<Class<? extends DBPAPI>, DBPAPI> RESOLVED_API_INSTANCE_MAPPINGS_CACHE = new HashMap<Class<? extends DBPAPI>, DBPAPI>();

	/**
	 * The outer key is the mapper's API type, for example Resource; the inner map goes from
	 * sub-interface to implementation class.
	 */
	private Map<Class<? extends DBPAPI>, Map<Class<? extends DBPAPI>, Class<? extends DBPAPI>>> apiClassMappings = new HashMap<Class<? extends DBPAPI>, Map<Class<? extends DBPAPI>, Class<? extends DBPAPI>>>();

	private Map<Class<? extends DBPAPI>, Map<Class<? extends DBPAPI>, Class<? extends DBPAPI>>> getAPIClassMappings() {
		return this.apiClassMappings;
	}

	public void registerAPIMappings(DBPAPIMapper<? extends DBPAPI> mapperInstance) {
		Class<? extends DBPAPI> parameterizedAPITypeClass = mapperInstance.getParameterizedAPITypeClass();
		if (!this.apiClassMappings.containsKey(parameterizedAPITypeClass)) {
			this.apiClassMappings.put(parameterizedAPITypeClass, new HashMap<Class<? extends DBPAPI>, Class<? extends DBPAPI>>());
		}
		Map<Class<? extends DBPAPI>, Class<? extends DBPAPI>> mappingsMap = this.apiClassMappings.get(parameterizedAPITypeClass);
		mapperInstance.getAPIMappings().entrySet().stream().filter(entry -> {
			// Rejected pairs are dropped silently: a null key or value, a self-mapping, the API
			// type itself, a key that is not an interface, or a value that does not implement its
			// key.
			if (entry.getKey() != null && entry.getValue() != null && entry.getKey() != entry.getValue()
					&& parameterizedAPITypeClass.isAssignableFrom(entry.getKey())
					&& (parameterizedAPITypeClass != entry.getKey()) && entry.getKey().isInterface()
					&& (entry.getKey().isAssignableFrom(entry.getValue()))) {
				return true;
			}
			return false;
		}).forEach(entry -> {
			// A repeated key replaces the earlier implementation in this registry.
			mappingsMap.put(entry.getKey(), entry.getValue());
		});
	}

	@SuppressWarnings("unchecked")
	public static <T extends DBPAPI> T getMappedAPI(Class<T> apiInterfaceClass)
	{
		DBPAPI apiImplInstance = null;
		if (((apiImplInstance = APIRegistry.RESOLVED_API_INSTANCE_MAPPINGS_CACHE.get(apiInterfaceClass)) != null)
				&& (apiImplInstance != null)) {
			LOG.debug("Returning the cached instance: {} for requested API interface: {}", apiInterfaceClass,
					apiImplInstance);
			return apiInterfaceClass.cast(apiImplInstance);
		}
		Class<? extends DBPAPI> apiImplClass = null;

		for (APIImplementationTypes implementationType : APIImplementationTypes.values()) {
			apiImplClass = null;
			for (Class<? extends DBPAPI> keyClass : implementationType.getAPIRegistry().getAPIClassMappings().keySet()) {
				// The first outer key that is a supertype of the request decides; if its inner map
				// lacks the interface, this constant yields null and the next constant is tried.
				if (keyClass.isAssignableFrom(apiInterfaceClass)) {
					apiImplClass = implementationType.getAPIRegistry().getAPIClassMappings().get(keyClass)
							.get(apiInterfaceClass);
					break;
				}
			}
			if (apiImplClass != null) {
				LOG.debug(
						"Identified concrete DBPAPI implementation class: {} for the requested interface: {} in this implementation type: {}",
						apiImplClass, apiInterfaceClass, implementationType);
				break;
			}
		}
		if (apiImplClass != null) {
			try {
				// Needs an accessible no-argument constructor; on failure the error is logged,
				// null is returned and nothing is cached.
				apiImplInstance = apiImplClass.newInstance();
				APIRegistry.RESOLVED_API_INSTANCE_MAPPINGS_CACHE.put(apiInterfaceClass, apiImplInstance);
			} catch (Exception e) {
				LOG.error("Error occured while instantiating DBPAPI implementation class: {}", apiImplClass, e);
				return null;
			}
		}

		// Null when no registry maps the requested interface.
		return apiInterfaceClass.cast(apiImplInstance);
	}

}
