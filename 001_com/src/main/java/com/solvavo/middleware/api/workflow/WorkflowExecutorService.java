package com.solvavo.middleware.api.workflow;

import com.solvavo.middleware.exceptions.WorkflowServiceException;

/**
 * Host API: executes one workflow run.
 */
public interface WorkflowExecutorService {

    /**
     * Runs the run this executor was obtained for; failures throw WorkflowServiceException.
     */
    void invokeWorkflow() throws WorkflowServiceException;
}
