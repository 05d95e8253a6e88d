package com.solvavo.middleware.api.events;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.api.OperationData;
import com.solvavo.middleware.api.ServicesManager;
import com.solvavo.middleware.api.ServicesManagerHelper;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.MiddlewareException;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract class for a service event.
 */
public abstract class AbstractServiceEvent implements EventSubscriber {

    private static final Logger LOGGER = Logger.getLogger(AbstractServiceEvent.class);

    private final String serviceId;
    private final String operationId;
    private final String version;

    /**
     * Sets service id, operation id, and version for the event.
     * 
     * @param serviceId   The id of the service to invoke for the operation.
     * @param operationId The id of the operation to invoke.
     * @param version     The version to use to resolve which operation implementation to invoke.
     */
    public AbstractServiceEvent(String serviceId, String operationId, String version) {
        this.serviceId = serviceId;
        this.operationId = operationId;
        this.version = version;
    }

    /**
     * Gets the ServicesManager and OperationData, then builds the input, header and attribute maps.
     * Maps are null unless overridden.
     * Invokes the service through the request builder and passes the result to handleResult.
     * 
     */
    @Override
    public void onEvent(EventData eventData) {
        // The event is logged through toString, so this line throws a NullPointerException on a
        // null event before the try block is reached.
        LOGGER.D().debugLog(Logger.T, "Received onEvent call in AbstractServiceEvent for event {}", eventData.toString());
        try {
            ServicesManager servicesManager = getServicesManager();
            OperationData operationData = getOperationData();
            // Inputs, headers and attributes are built in that order on every call, so overrides
            // run again for each event and may return null to send nothing for that part.
            Result result = servicesManager.getRequestBuilder(operationData)
                .withInputs(buildInputMap(eventData))
                .withHeaders(buildHeaderMap(eventData))
                .withAttributes(buildAttributeMap(eventData))
                .build()
                .invokeServiceAndGetResult();
            handleResult(eventData, result);
        } catch (MiddlewareException e) {
            LOGGER.E().errorLog(Logger.T, "Error occured while executing onEvent for event {}", eventData.toString());
            LOGGER.E().errorLog(Logger.T, "{}", e);
            // The exception is logged here and then passed to handleException, whose default logs
            // it again; overrides decide whether anything more happens.
            handleException(eventData, e);
        }
    }

    /**
     * Creates the attribute map to be populated on the service execution context.
     *
     * @param eventData The event data which is about to be sent to the subscriber.
     *                  Contains the event Id, Topic, Timestamp, Data, and other information.
     * @return The service attributes that the subscriber can use.
     */
    protected Map<String, Object> buildAttributeMap(EventData eventData) {
        return null;
    }

    /**
     * Gets ServicesManager instance.
     * 
     * @return The ServicesManager instance.
     * @throws MiddlewareException When the ServicesManager instance can't be created.
     */
    protected ServicesManager getServicesManager() throws MiddlewareException {
        return ServicesManagerHelper.getServicesManager();
    }

    /**
     * Abstract method for creating an OperationData object.
     * 
     * @return The OperationData object.
     * @throws MiddlewareException When unable to get the OperationData object.
     */
    protected abstract OperationData getOperationData() throws MiddlewareException;

    /**
     * Creates the input Map to be used in the request builder.
     * Null unless overridden.
     * 
     * @param eventData The event data which is about to be sent to the subscriber.
     *                  Contains the event ID, Topic, Timestamp, Data, and other information.
     * @return The input Map created.
     */
    protected Map<String, Object> buildInputMap(EventData eventData) {
        return null;
    }

    /**
     * Creates the header Map to be used in the request builder.
     * Null unless the event data carries "headers" metadata.
     * 
     * @param eventData The event data which is about to be sent to the subscriber.
     *                  Contains the event ID, Topic, Timestamp, Data, and other information.
     * @return The header Map created.
     */
    protected Map<String, Object> buildHeaderMap(EventData eventData) {
        // The "headers" metadata is cast unchecked; a value of another Map type is accepted here
        // and only fails later when an entry is used as a String.
        Map<String, String> headersMap = (Map<String, String>) eventData.getAdditionalMetadata("headers");
        if (headersMap != null) {
            LOGGER.D().debugLog(Logger.T, "Created header map for service event");
            // Copied so that request headers can change without altering the metadata that other
            // subscribers of the same event still read.
            return new HashMap<>(headersMap);
        }
        LOGGER.D().debugLog(Logger.T, "Headers not found in event data, returning null header map.");
        return null;
    }

    /**
     * Handles the result of the service execution. By default only logs the topic.
     * 
     * @param eventData The event data which is about to be sent to the subscriber.
     *                  Contains the event Id, Topic, Timestamp, Data, and other information.
     * @param result    The result of the service execution.
     */
    protected void handleResult(EventData eventData, Result result) {
        LOGGER.D().debugLog(Logger.T, "Handle result for topic {}", eventData.getTopic());
    }

    /**
     * Logs the exception raised while invoking the operation.
     * 
     * @param eventData The event data which is about to be sent to the subscriber.
     *                  Contains the eventId, topic, timestamp, data, and other information.
     * @param exception The service Exception object.
     */
    protected void handleException(EventData eventData, MiddlewareException exception) {
        LOGGER.E().errorLog(Logger.T, "Exception occurred while invoking the operation {} of service {} for topic {}", operationId, serviceId, eventData.getTopic(), exception);
    }

    /**
     * Gets the services ID.
     * 
     * @return The services ID.
     */
    public String getServiceId() {
        return serviceId;
    }

    /**
     * Gets the operation ID.
     * 
     * @return The operation ID.
     */
    public String getOperationId() {
        return operationId;
    }

    /**
     * Gets the version to use for resolving the Integration/Object service.
     * 
     * @return The version to use for resolving the Integration/Object service.
     */
    public String getVersion() {
        return version;
    }

    /**
     * Creates the input Map by parsing the event data as a JSON object.
     * 
     * @param eventData The event data which is about to be sent to the subscriber.
     *                  Contains the event ID, Topic, Timestamp, Data, and other information.
     * @return The input Map created, or null if the data could not be parsed.
     */
    protected Map<String, Object> buildInputMapFromString(EventData eventData) {
        Object data = eventData.getData();
        LOGGER.D().debugLog(Logger.T, "Created input map for with data: {}", data);
        try {
            // String.valueOf turns null data into the text "null", which is not a JSON object, so
            // null data ends in the catch branch and returns null.
            JsonObject jsonObject = JsonParser.parseString(String.valueOf(data)).getAsJsonObject();
            // Gson reads an untyped Map, so JSON numbers become Double values, for example 5
            // becomes 5.0, and nested objects become maps.
            return new Gson().fromJson(jsonObject, Map.class);
        } catch (Exception e) {
            LOGGER.W().warnLog(Logger.T, "Error while populating input map.", e);
            return null;
        }
    }
}
