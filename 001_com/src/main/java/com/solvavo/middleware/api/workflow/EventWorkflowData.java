package com.solvavo.middleware.api.workflow;

/**
 * Host API: a workflow run started by an event, as built by an {@link EventWorkflowDataBuilder}.
 */
public interface EventWorkflowData {
}
