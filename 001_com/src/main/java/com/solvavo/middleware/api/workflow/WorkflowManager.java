package com.solvavo.middleware.api.workflow;

import com.solvavo.middleware.service.registry.MappableService;

/**
 * Host API: the server's workflow manager, registered with the
 * {@link com.solvavo.middleware.service.registry.ServiceRegistry} under this interface.
 */
public interface WorkflowManager extends MappableService {

    /**
     * Build a run with this factory's builder, then pass the run to getWorkflowExecutorService.
     */
    WorkflowDataBuilderFactory getWorkflowDataBuilderFactory();

    /**
     * @param eventWorkflowData the workflow run to execute
     * @return the executor of that run
     */
    WorkflowExecutorService getWorkflowExecutorService(EventWorkflowData eventWorkflowData);
}
