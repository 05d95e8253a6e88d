/*
 * Lookups go to the static APIRegistry.getMappedAPI, so results come from the shared cache
 * whichever factory instance is used.
 */
package com.ixnonix.core.api.factory.impl;

import com.ixnonix.core.api.APIImplementationTypes;
import com.ixnonix.core.api.APIRegistry;
import com.ixnonix.core.api.BackendDelegate;
import com.ixnonix.core.api.DBPAPIMapper;
import com.ixnonix.core.api.factory.BackendDelegateFactory;

public class BackendDelegateFactoryImpl implements BackendDelegateFactory {

	@Override
	public <T extends BackendDelegate> T getBackendDelegate(Class<T> backendDelegateType) {
		return APIRegistry.getMappedAPI(backendDelegateType);
	}

	@Override
	public <T extends DBPAPIMapper<BackendDelegate>> void registerBackendDelegateMappings(T mapperInstance,
			APIImplementationTypes apiImplType) {
		// Mappings land only in the registry owned by the given implementation type, which decides
		// whether EXTENSION or BASE lookup finds them.
		apiImplType.getAPIRegistry().registerAPIMappings(mapperInstance);
	}
}
