package com.solvavo.middleware.service.registry;

import com.wellato.mobilefabric.fendenor.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.ClassUtils;

/**
 * Holds all the services registered with the middleware. All
 * implementations of MappableService are
 * represented as services.
 *
 */
public final class ServiceRegistry {

    private static final Logger LOGGER = Logger.getLogger(ServiceRegistry.class);

    /**
     * Keyed by the first MappableService sub-interface found on the implementation, so registering
     * a second class with the same sub-interface replaces the earlier instance.
     */
    private static final Map<Class<? extends MappableService>, MappableService> SERVICE_REGISTRY = new HashMap<>();

    private ServiceRegistry() {
        // pvt constructor
    }

    /**
     * Registers the provided service class, which will be instantiated. It must
     * implement a sub class of MappableService as one of its interfaces
     *
     * @param serviceClassImpl the implementation class for the mappable service
     */
    public static <T extends MappableService> void registerService(Class<T> serviceClassImpl) {
        // Don't bother registering the service if it is not valid
        if (null == serviceClassImpl || serviceClassImpl.isInterface()
                || !MappableService.class.isAssignableFrom(serviceClassImpl)) {
            return;
        }

        // The interfaces are searched in the order the utility returns them, and only the first
        // matching sub-interface is used as the key, so a class implementing two service
        // interfaces is reachable through just one of them.
        List<Class<?>> serviceImplTypeInterfaces = ClassUtils.getAllInterfaces(serviceClassImpl);
        Optional<Class<?>> serviceInterface = serviceImplTypeInterfaces.stream()
                .filter(clazz -> clazz.isInterface() && MappableService.class.isAssignableFrom(clazz)
                        && clazz != MappableService.class)
                .findFirst();

        // A class that implements MappableService directly, with no sub-interface in between,
        // matches nothing here and is silently left unregistered.
        if (serviceInterface.isPresent()) {
            try {
                // Instantiation needs an accessible no-argument constructor; any failure is logged
                // and the registry keeps its previous entry for that interface.
                SERVICE_REGISTRY.put((Class<MappableService>)serviceInterface.get(), serviceClassImpl.newInstance());

            } catch (Exception e) {
                LOGGER.E().errorLog(Logger.T, "Exception occured while registering provided service implementation class: {} ", serviceClassImpl.getName(), e);
            }
        }
        return;
    }

    /**
     * Returns the registered implementation of the MappableService subclass
     * that was registered as the passed in interface
     *
     * @param serviceInterfaceClass the service interface the implementation was registered as
     * @return the registered implementation, or null if none is available
     */
    public static <T extends MappableService> T getService(Class<T> serviceInterfaceClass) {

        // Still check interface in there just for sanity
        if (!(null == serviceInterfaceClass || !serviceInterfaceClass.isInterface())) {
            // Looking up by the implementation class instead of its interface never finds anything
            // and returns null.
            return serviceInterfaceClass.cast(SERVICE_REGISTRY.get(serviceInterfaceClass));
        }

        return null;
    }

}
