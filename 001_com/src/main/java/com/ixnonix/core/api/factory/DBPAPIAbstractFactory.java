package com.ixnonix.core.api.factory;

/**
 * Contract for registering and fetching API factories, keyed by their factory interface.
 */
public interface DBPAPIAbstractFactory {

	<T extends DBPAPIFactory> void registerFactory(Class<T> factoryTypeClazz, T factory);

	<T extends DBPAPIFactory> T getFactoryInstance(Class<T> factoryTypeClazz);
}
