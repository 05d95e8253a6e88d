package com.solvavo.middleware.api.workflow;

import com.google.gson.JsonObject;
import com.solvavo.middleware.exceptions.WorkflowServiceException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the middleware server's workflow manager. The server registers it with
 * ServiceRegistry.registerService(InProcessWorkflowManager.class); workflows are registered in-process
 * by name, and a run hands its workflow the input data, topic, token, session map, client UUID and
 * token id it was built with.
 */
public class InProcessWorkflowManager implements WorkflowManager {

    /**
     * A registered workflow.
     */
    public interface Workflow {
        void run(Run run) throws Exception;
    }

    /**
     * What a workflow is run with.
     */
    public record Run(String workflowName, JsonObject inputData, String topicName, String authToken,
            Map<String, Object> sessionMap, String clientUUID, String tokenId) implements EventWorkflowData {
    }

    private final Map<String, Workflow> workflows = new ConcurrentHashMap<>();

    public void registerWorkflow(String workflowName, Workflow workflow) {
        workflows.put(workflowName, workflow);
    }

    @Override
    public WorkflowDataBuilderFactory getWorkflowDataBuilderFactory() {
        return Builder::new;
    }

    @Override
    public WorkflowExecutorService getWorkflowExecutorService(EventWorkflowData eventWorkflowData) {
        Run run = (Run) eventWorkflowData;
        return () -> {
            try {
                workflows.get(run.workflowName()).run(run);
            } catch (Exception e) {
                throw new WorkflowServiceException("Workflow " + run.workflowName() + " failed", "WF_EXECUTION_FAILED", e);
            }
        };
    }

    private class Builder implements EventWorkflowDataBuilder {
        private String workflowName;
        private JsonObject inputData;
        private String topicName;
        private String authToken;
        private Map<String, Object> sessionMap;
        private String clientUUID;
        private String tokenId;

        @Override
        public EventWorkflowDataBuilder withWorkflowName(String workflowName) {
            this.workflowName = workflowName;
            return this;
        }

        @Override
        public EventWorkflowDataBuilder withInputData(JsonObject inputData) {
            this.inputData = inputData;
            return this;
        }

        @Override
        public EventWorkflowDataBuilder withTopicName(String topicName) {
            this.topicName = topicName;
            return this;
        }

        @Override
        public EventWorkflowDataBuilder withAuthToken(String authToken) {
            this.authToken = authToken;
            return this;
        }

        @Override
        public EventWorkflowDataBuilder withSessionMap(Map<String, Object> sessionMap) {
            this.sessionMap = sessionMap;
            return this;
        }

        @Override
        public EventWorkflowDataBuilder withClientUUID(String clientUUID) {
            this.clientUUID = clientUUID;
            return this;
        }

        @Override
        public EventWorkflowDataBuilder withTokenId(String tokenId) {
            this.tokenId = tokenId;
            return this;
        }

        @Override
        public EventWorkflowData build() throws WorkflowServiceException {
            if (!workflows.containsKey(workflowName)) {
                throw new WorkflowServiceException("No workflow named " + workflowName, "WF_NOT_FOUND");
            }
            return new Run(workflowName, inputData, topicName, authToken, sessionMap, clientUUID, tokenId);
        }
    }
}
