package com.solvavo.middleware.api.events;

import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.util.EqualsHelper;
import com.solvavo.middleware.api.workflow.EventWorkflowData;
import com.solvavo.middleware.api.workflow.EventWorkflowDataBuilder;
import com.solvavo.middleware.api.workflow.WorkflowManager;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.exceptions.WorkflowServiceException;
import com.solvavo.middleware.service.registry.ServiceRegistry;
import com.solvavo.middleware.utilities.FabricRuntimeExceptionUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * This is an implementation of {@link EventSubscriber} to handle the event of Type
 * {@link com.solvavo.middleware.api.EventManager.SubscriberType#WORKFLOW} where the subscribers are Workflow Services.
 * <p>
 * This class provides the data needed for identifying to invoke the Workflow Service.
 */
public class WorkflowServiceEvent implements EventSubscriber {

    private static final Logger LOGGER = Logger.getLogger(WorkflowServiceEvent.class);
    private final String workflowName;

    /**
     * Creates an instance of WorkflowServiceEvent.
     * 
     * @param workflowName The workflow name used for this event.
     */
    public WorkflowServiceEvent(String workflowName) {
        this.workflowName = workflowName;
    }

    /**
     * Gets Workflow name.
     * 
     * @return The name of the workflow.
     */
    public String getWorkflowName() {
        return workflowName;
    }

    /**
     * Fetches the WorkflowManager, EventWorkflowDataBuilder, topic name, authentication token and session data for the
     * workflow. The client UUID and token id are only passed to the EventWorkflowDataBuilder when not blank.
     * Then builds the EventWorkflowData and invokes the workflow through the workflow executor service.
     *
     * @param eventData The event data which is about to be sent to the subscriber.
     *                  Contains the event ID, Topic, Timestamp, Data, and other information.
     */
    @Override
    public void onEvent(EventData eventData) {
        try {
            WorkflowManager workflowManager = getWorkflowManager();
            EventWorkflowDataBuilder eventWorkflowDataBuilder = workflowManager.getWorkflowDataBuilderFactory().getEventWorkflowDataBuilder();
            eventWorkflowDataBuilder.withWorkflowName(workflowName)
                    .withInputData(JsonParser.parseString(String.valueOf(eventData.getData())).getAsJsonObject())
                    .withTopicName(eventData.getTopic());
            // Blank tokens are skipped so the builder keeps its own default rather than taking an
            // empty value.
            if(StringUtils.isNotBlank(eventData.getAuthenticationToken())) {
                eventWorkflowDataBuilder.withAuthToken(eventData.getAuthenticationToken());
            }
            if(eventData.getSessionData() != null) {
                eventWorkflowDataBuilder.withSessionMap(eventData.getSessionData());
            }
            // These metadata values are cast to String, so a value of another type throws
            // ClassCastException, which the handlers below do not catch.
            String clientUUID = (String) eventData.getAdditionalMetadata("clientUUID");
            if(StringUtils.isNotBlank(clientUUID)) {
                eventWorkflowDataBuilder.withClientUUID(clientUUID);
            }
            String tokenId = (String) eventData.getAdditionalMetadata("tokenId");
            if(StringUtils.isNotBlank(tokenId)) {
                eventWorkflowDataBuilder.withTokenId(tokenId);
            }
            EventWorkflowData eventWorkflowData = eventWorkflowDataBuilder.build();
            workflowManager.getWorkflowExecutorService(eventWorkflowData).invokeWorkflow();
        } catch (IllegalStateException | JsonSyntaxException e) {
            LOGGER.E().errorLog(Logger.T, Opstatus.EVENT_BASED_WORKFLOW_PAYLOAD_ERROR.getMessage(workflowName), e);
            FabricRuntimeExceptionUtil.throwFabricRuntimeException(Opstatus.EVENT_BASED_WORKFLOW_PAYLOAD_ERROR, e, workflowName);
        } catch (WorkflowServiceException e) {
            LOGGER.E().errorLog(Logger.T, "Exception occurred while executing event workflow : {}, message : {}, error code : {}", workflowName, e.getMessage(), e.getErrorCode(), e);
        }
    }

    /**
     * Initiated when an object is compared with an object.
     * 
     * @param obj Instance of EventSubscriber
     * @return True if both the EventSubscriber are the same.
     */
    @Override
    public boolean equals(Object obj) {
        // The pre-check returns a result for identity, null or a different class, so the cast
        // below only runs on a comparable object.
        Boolean preCheck = EqualsHelper.preCheckEquals(this, obj);
        if (preCheck != null) {
            return preCheck;
        }
        WorkflowServiceEvent other = (WorkflowServiceEvent) obj;
        // Two subscribers are equal when their workflow names match; the true argument is passed
        // through unchanged to the helper.
        return EqualsHelper.checkEquals(true, this.getWorkflowName(), other.getWorkflowName());
    }

    /**
     * Gets hashCode of the EventSubscriber.
     * 
     * @return hashCode of the EventSubscriber.
     */
    @Override
    public int hashCode() {
        // The hash uses only the workflow name, matching equals.
        return EqualsHelper.buildHashCode(this.getWorkflowName());
    }

    /**
     * Gets the WorkflowManager from the service registry.
     *
     * @return The WorkflowManager instance.
     */
    protected WorkflowManager getWorkflowManager() {
        return ServiceRegistry.getService(WorkflowManager.class);
    }
}
