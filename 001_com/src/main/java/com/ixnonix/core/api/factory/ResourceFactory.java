/*
 * Contract for fetching a resource by its interface, and for adding a mapper's resource mappings
 * to the registry of a chosen implementation type.
 */
package com.ixnonix.core.api.factory;

import com.ixnonix.core.api.APIImplementationTypes;
import com.ixnonix.core.api.DBPAPIMapper;
import com.ixnonix.core.api.Resource;

public interface ResourceFactory extends DBPAPIFactory {
	<T extends Resource> T getResource(Class<T> resourceType);

	<T extends DBPAPIMapper<Resource>> void registerResourceMappings(T mapperInstance,
			APIImplementationTypes apiImplType);
}
