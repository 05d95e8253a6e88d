package com.solvavo.middleware.service.registry;

/**
 * Host API: the root of the service interfaces that {@link ServiceRegistry} keeps; a service is registered
 * and looked up under its sub-interface of this one.
 */
public interface MappableService {
}
