/*
 * Lookups go to the static APIRegistry.getMappedAPI, so results come from the shared cache
 * whichever factory instance is used.
 */
package com.ixnonix.core.api.factory.impl;

import com.ixnonix.core.api.APIImplementationTypes;
import com.ixnonix.core.api.APIRegistry;
import com.ixnonix.core.api.BusinessDelegate;
import com.ixnonix.core.api.DBPAPIMapper;
import com.ixnonix.core.api.factory.BusinessDelegateFactory;

public class BusinessDelegateFactoryImpl implements BusinessDelegateFactory {

	@Override
	public <T extends BusinessDelegate> T getBusinessDelegate(Class<T> businessDelegateType) {
		return APIRegistry.getMappedAPI(businessDelegateType);
	}

	@Override
	public <T extends DBPAPIMapper<BusinessDelegate>> void registerBusinessDelegateMappings(T mapperInstance,
			APIImplementationTypes apiImplType) {
		// Mappings land only in the registry owned by the given implementation type, which decides
		// whether EXTENSION or BASE lookup finds them.
		apiImplType.getAPIRegistry().registerAPIMappings(mapperInstance);
	}
}
