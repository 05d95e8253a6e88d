/*
 * Contract for fetching a backend delegate by its interface, and for adding a mapper's backend
 * delegate mappings to the registry of a chosen implementation type.
 */
package com.ixnonix.core.api.factory;

import com.ixnonix.core.api.APIImplementationTypes;
import com.ixnonix.core.api.BackendDelegate;
import com.ixnonix.core.api.DBPAPIMapper;

public interface BackendDelegateFactory extends DBPAPIFactory {
	<T extends BackendDelegate> T getBackendDelegate(Class<T> backendDelegateType);

	<T extends DBPAPIMapper<BackendDelegate>> void registerBackendDelegateMappings(T mapperInstance,
			APIImplementationTypes apiImplType);
}
