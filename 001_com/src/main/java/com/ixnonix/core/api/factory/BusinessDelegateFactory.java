/*
 * Contract for fetching a business delegate by its interface, and for adding a mapper's business
 * delegate mappings to the registry of a chosen implementation type.
 */
package com.ixnonix.core.api.factory;

import com.ixnonix.core.api.APIImplementationTypes;
import com.ixnonix.core.api.BusinessDelegate;
import com.ixnonix.core.api.DBPAPIMapper;

public interface BusinessDelegateFactory extends DBPAPIFactory {
	<T extends BusinessDelegate> T getBusinessDelegate(Class<T> businessDelegateType);

	<T extends DBPAPIMapper<BusinessDelegate>> void registerBusinessDelegateMappings(T mapperInstance,
			APIImplementationTypes apiImplType);
}
