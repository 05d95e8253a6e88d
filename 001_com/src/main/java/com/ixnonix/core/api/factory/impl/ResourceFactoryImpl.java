/*
 * Lookups go to the static APIRegistry.getMappedAPI and its shared cache. Registrations go to the
 * registry owned by the given implementation type, which decides whether EXTENSION or BASE lookup
 * finds them.
 */
package com.ixnonix.core.api.factory.impl;

import com.ixnonix.core.api.APIImplementationTypes;
import com.ixnonix.core.api.APIRegistry;
import com.ixnonix.core.api.DBPAPIMapper;
import com.ixnonix.core.api.Resource;
import com.ixnonix.core.api.factory.ResourceFactory;

public class ResourceFactoryImpl implements ResourceFactory {

	@Override
	public <T extends Resource> T getResource(Class<T> resourceType) {
		return APIRegistry.getMappedAPI(resourceType);
	}

	@Override
	public <T extends DBPAPIMapper<Resource>> void registerResourceMappings(T mapperInstance,
			APIImplementationTypes apiImplType) {
		apiImplType.getAPIRegistry().registerAPIMappings(mapperInstance);
	}

}
