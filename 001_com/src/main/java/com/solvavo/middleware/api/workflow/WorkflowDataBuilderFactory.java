package com.solvavo.middleware.api.workflow;

/**
 * Host API: gives the builders of workflow runs.
 */
public interface WorkflowDataBuilderFactory {

    /**
     * Gives a builder for a workflow run started by an event.
     */
    EventWorkflowDataBuilder getEventWorkflowDataBuilder();
}
