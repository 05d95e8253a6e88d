package com.solvavo.middleware.api.events;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.api.OperationData;
import com.solvavo.middleware.exceptions.MiddlewareException;

import java.util.Map;

/**
 * This is the implementation of {@link EventSubscriber} to handle the event of Type
 * {@link com.solvavo.middleware.api.EventManager.SubscriberType#OBJECT_SERVICE} where the subscribers are Kony Object
 * Services.
 * <p>
 * This class provides the data needed for identifying to invoke the Object Service. It also uses the eventData for sending the
 * input parameters to invoke the Object service with the request builder.
 */
public class ObjectServiceEvent extends AbstractServiceEvent {

    private static final Logger LOGGER = Logger.getLogger(ObjectServiceEvent.class);
    private final String objectId;

    /**
     * Sets service ID, object ID, operation ID and version.
     * 
     * @param serviceId   The service Id to invoke.
     * @param objectId    The object to access in the service.
     * @param operationId The operation to invoke within the object.
     * @param version     The operation version to use to resolve and execute the correct version of the operation.
     */
    public ObjectServiceEvent(String serviceId, String objectId, String operationId, String version) {
        super(serviceId, operationId, version);
        this.objectId = objectId;
        LOGGER.D().debugLog(Logger.T, "Created object service event with service id: {}, object id: {}, operation id: {} and version: {}", serviceId, objectId, operationId, version);
    }

    /**
     * Creates the input Map with object service events.
     * 
     * @param eventData The event data which is about to be sent to the subscriber.
     *                  Contains the event ID, Topic, Timestamp, Data, and other information.
     * @return The input Map created.
     */
    @Override
    protected Map<String, Object> buildInputMap(EventData eventData) {
        // Object services always take their inputs from parsing the data as a JSON string, so map
        // data that does not print as JSON gives a null input map.
        return buildInputMapFromString(eventData);
    }

    /**
     * Creates an OperationData object from the services ID, object ID, operation ID, and version.
     * 
     * @return The OperationData object.
     * @throws MiddlewareException When unable to get the OperationData object.
     */
    @Override
    protected OperationData getOperationData() throws MiddlewareException {
        // The object id is added between the service and the operation, which is what sets this
        // apart from an integration service lookup.
        LOGGER.D().debugLog(Logger.T, "Created operation data for integration service event with service id: {}, object id: {}, operation id: {} and version: {}", getServiceId(), objectId, getOperationId(), getVersion());
        // Each call builds a fresh OperationData that includes the object id as well as the
        // service, operation and version.
        return getServicesManager().getOperationDataBuilder()
            .withServiceId(getServiceId())
            .withObjectId(objectId)
            .withOperationId(getOperationId())
            .withVersion(getVersion())
            .build();
    }

    /**
     * Gets the object ID.
     * 
     * @return The object ID.
     */
    public String getObjectId() {
        return objectId;
    }
}
