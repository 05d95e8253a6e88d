/*
 * Holds a single registry of API factories keyed by factory interface. It is created eagerly when
 * the class loads and pre-filled with the resource, business delegate and backend delegate
 * factories. The static helpers fetch the matching factory and forward the call to it, so callers
 * reach APIRegistry in one step. A later registerFactory call with the same key replaces a base
 * factory, and the helpers then use the replacement.
 */
package com.ixnonix.core.api.factory.impl;

import com.ixnonix.core.api.BackendDelegate;
import com.ixnonix.core.api.BusinessDelegate;
import com.ixnonix.core.api.Resource;
import com.ixnonix.core.api.factory.BackendDelegateFactory;
import com.ixnonix.core.api.factory.BusinessDelegateFactory;
import com.ixnonix.core.api.factory.DBPAPIAbstractFactory;
import com.ixnonix.core.api.factory.DBPAPIFactory;
import com.ixnonix.core.api.factory.ResourceFactory;

import java.util.HashMap;
import java.util.Map;

public class DBPAPIAbstractFactoryImpl implements DBPAPIAbstractFactory {

	/**
	 * Built during class initialization, so the three base factories are registered before
	 * getInstance can return.
	 */
	private static final DBPAPIAbstractFactoryImpl _THIS = new DBPAPIAbstractFactoryImpl();
	/**
	 * Has no removal method, so a key stays mapped once registered, though its factory may be
	 * replaced.
	 */
	private Map<Class<? extends DBPAPIFactory>, DBPAPIFactory> factoryMappings = new HashMap<Class<? extends DBPAPIFactory>, DBPAPIFactory>();

	private DBPAPIAbstractFactoryImpl() {
		initializeBaseFactoryMappings();
	}

	public static DBPAPIAbstractFactory getInstance() {
		return DBPAPIAbstractFactoryImpl._THIS;
	}

	@Override
	public <T extends DBPAPIFactory> void registerFactory(Class<T> factoryTypeClazz, T factoryInstance) {
		// Invalid or mismatched pairs are ignored without error; a valid pair for an existing key
		// replaces the earlier factory.
		if ((factoryTypeClazz != null) && (factoryInstance != null)
				&& DBPAPIFactory.class.isAssignableFrom(factoryTypeClazz)
				&& factoryTypeClazz.isAssignableFrom(factoryInstance.getClass())) {
			this.factoryMappings.put(factoryTypeClazz, factoryInstance);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends DBPAPIFactory> T getFactoryInstance(Class<T> factoryTypeClazz) {
		// Returns null for an unregistered type, because Class.cast passes null through.
		return factoryTypeClazz.cast(this.factoryMappings.get(factoryTypeClazz));
	}

	/**
	 * Runs from the private constructor, so every key the static helpers use is mapped.
	 */
	private void initializeBaseFactoryMappings() {
		registerFactory(ResourceFactory.class, new ResourceFactoryImpl());
		registerFactory(BusinessDelegateFactory.class, new BusinessDelegateFactoryImpl());
		registerFactory(BackendDelegateFactory.class, new BackendDelegateFactoryImpl());
	}

	/**
	 * Returns null when no registry maps the requested interface.
	 */
	public static <T extends Resource> T getResource(Class<T> resourceClass) {
		return DBPAPIAbstractFactoryImpl.getInstance().getFactoryInstance(ResourceFactory.class)
				.getResource(resourceClass);
	}

	public static <T extends BusinessDelegate> T getBusinessDelegate(Class<T> businessDelegateClass) {
		return DBPAPIAbstractFactoryImpl.getInstance().getFactoryInstance(BusinessDelegateFactory.class)
				.getBusinessDelegate(businessDelegateClass);
	}

	public static <T extends BackendDelegate> T getBackendDelegate(Class<T> backendDelegateClass) {
		return DBPAPIAbstractFactoryImpl.getInstance().getFactoryInstance(BackendDelegateFactory.class)
				.getBackendDelegate(backendDelegateClass);
	}
}
