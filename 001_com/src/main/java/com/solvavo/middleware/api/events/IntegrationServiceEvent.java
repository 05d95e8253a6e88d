package com.solvavo.middleware.api.events;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.api.OperationData;
import com.solvavo.middleware.exceptions.MiddlewareException;

import java.util.HashMap;
import java.util.Map;

/**
 * The {@code IntegrationServiceEvent} is for the type of event generated when a service (Integration Service) is to be invoked
 * on the event of this type.
 */
public class IntegrationServiceEvent extends AbstractServiceEvent {

    private static final Logger LOGGER = Logger.getLogger(IntegrationServiceEvent.class);

    /**
     * Sets the services ID, operation ID and version that gets executed on an event.
     * 
     * @param serviceId   The service ID to invoke.
     * @param operationId The operation in the service to invoke.
     * @param version     The operation version to use to resolve and execute the correct instance of the operation.
     */
    public IntegrationServiceEvent(String serviceId, String operationId, String version) {
        super(serviceId, operationId, version);
        LOGGER.D().debugLog(Logger.T, "Created integration service event with service id: {}, operation id: {} and version: {}", serviceId, operationId, version);
    }

    /**
     * Creates the input Map.
     * 
     * @param eventData The event data which is about to be sent to the subscriber.
     *                  Contains the event ID, Topic, Timestamp, Data, and other information.
     * @return The input Map created.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected Map<String, Object> buildInputMap(EventData eventData) {
        Object data = eventData.getData();
        LOGGER.D().debugLog(Logger.T, "Created input map for integration service. Data: {}", data);
        // String data is parsed as JSON; null data gives no inputs; any other data is treated as a map.
        if (data instanceof String) {
            return buildInputMapFromString(eventData);
        } else {
            // Non-string data is cast without a check, so a non-Map value throws
            // ClassCastException, outside the MiddlewareException handling in onEvent.
            return data == null ? null : new HashMap<>((Map<String, Object>) data);
        }
    }

    /**
     * Creates an OperationData object from the services ID, operation ID, and version.
     * 
     * @return The OperationData object.
     * @throws MiddlewareException When unable to get the OperationData object.
     */
    @Override
    protected OperationData getOperationData() throws MiddlewareException {
        LOGGER.D().debugLog(Logger.T, "Created operation data for integration service event with service id: {}, operation id: {} and version: {}", getServiceId(), getOperationId(), getVersion());
        // A new services manager is fetched for each event, and the version decides which
        // implementation of the operation is resolved.
        return getServicesManager().getOperationDataBuilder()
            .withServiceId(getServiceId())
            .withOperationId(getOperationId())
            .withVersion(getVersion())
            .build();
    }

}
