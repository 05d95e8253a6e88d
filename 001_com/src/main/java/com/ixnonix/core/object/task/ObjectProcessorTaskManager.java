package com.ixnonix.core.object.task;

import com.solvavo.middleware.api.processor.manager.FabricRequestManager;
import com.solvavo.middleware.api.processor.manager.FabricResponseManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A helper class which are invoked when task is run with object processor
 */
public final class ObjectProcessorTaskManager {

	private static final Logger LOG = LogManager.getLogger(ObjectProcessorTaskManager.class);

	private ObjectProcessorTaskManager() {
	}

	/**
	 * Invoke the list of process class as a chain
	 * 
	 * @param requestInstance
	 * @param responseInstance
	 * @param taskClasses
	 * @return Status of processors run list
	 * @throws Exception if any processor fails to process or a exception occurred it exit
	 */
	@SafeVarargs
	public static boolean invokeAll(final FabricRequestManager requestInstance,
	        final FabricResponseManager responseInstance, final Class<? extends ObjectProcessorTask>... taskClasses)
	        throws Exception {
		// Starts true, so an empty task list makes invokeAll return true without running anything.
		boolean processNext = true;
		ObjectProcessorTask objectProcessorTask = null;
		for (final Class<? extends ObjectProcessorTask> objectProcessorTaskClass : taskClasses) {
			// A false from the previous task ends the loop, so later classes are never
			// instantiated.
			if (processNext) {
				try {
					// Each class needs an accessible no-argument constructor; a fresh instance is
					// made per call, so tasks keep no state between requests.
					objectProcessorTask = objectProcessorTaskClass.newInstance();
				} catch (final Exception e) {
					LOG.error("Failed in creating instance for the class: " + objectProcessorTaskClass.getName(), e);
					throw e;
				}
			} else
				break;

			try {
				// The result decides whether the next class in the list is run, and the last
				// result is what invokeAll returns.
				processNext = objectProcessorTask.process(requestInstance, responseInstance);
			} catch (final Exception e) {
				// Only the class name is logged here; the exception is rethrown unchanged for the
				// caller to handle.
				LOG.error("Exception occured in the execution of task: " + objectProcessorTaskClass.getName());
				throw e;
			}
		}
		// True only if every task ran and the last one returned true.
		return processNext;
	}
}
