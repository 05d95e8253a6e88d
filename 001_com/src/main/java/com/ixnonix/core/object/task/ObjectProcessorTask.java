/*
 * One step of the chain that ObjectProcessorTaskManager.invokeAll runs.
 */
package com.ixnonix.core.object.task;

import com.solvavo.middleware.api.processor.manager.FabricRequestManager;
import com.solvavo.middleware.api.processor.manager.FabricResponseManager;

public interface ObjectProcessorTask {
	/**
	 * Returning false makes invokeAll stop before it creates the next task class.
	 */
	boolean process(FabricRequestManager requestInstance, FabricResponseManager responseInstance) throws Exception;
}
