package com.solvavo.middleware.api.workflow;

import com.google.gson.JsonObject;
import com.solvavo.middleware.exceptions.WorkflowServiceException;

import java.util.Map;

/**
 * Host API: builds the run of a workflow started by an event.
 */
public interface EventWorkflowDataBuilder {

    /**
     * Must name a workflow the server has, or build fails.
     */
    EventWorkflowDataBuilder withWorkflowName(String workflowName);

    EventWorkflowDataBuilder withInputData(JsonObject inputData);

    /**
     * The topic of the event that starts the run.
     */
    EventWorkflowDataBuilder withTopicName(String topicName);

    EventWorkflowDataBuilder withAuthToken(String authToken);

    EventWorkflowDataBuilder withSessionMap(Map<String, Object> sessionMap);

    EventWorkflowDataBuilder withClientUUID(String clientUUID);

    EventWorkflowDataBuilder withTokenId(String tokenId);

    /**
     * Fails when the server has no workflow of the given name.
     */
    EventWorkflowData build() throws WorkflowServiceException;
}
