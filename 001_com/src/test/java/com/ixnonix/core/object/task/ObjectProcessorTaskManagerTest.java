/*
 * Checks that ObjectProcessorTaskManager.invokeAll runs the given task classes in the order they
 * are passed and stops at the first task that returns false. Each task appends its own name to a
 * "tasks" JSON array in the response payload. After a run, that array shows which tasks ran and in
 * what order. newResponse builds a payload that already holds the array, and each run needs a new
 * one.
 */
package com.ixnonix.core.object.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvavo.middleware.api.processor.manager.FabricRequestManager;
import com.solvavo.middleware.api.processor.manager.FabricResponseManager;
import com.solvavo.middleware.api.processor.manager.InProcessFabricRequestManager;
import com.solvavo.middleware.api.processor.manager.InProcessFabricResponseManager;

import java.util.Map;

import org.junit.jupiter.api.Test;

public class ObjectProcessorTaskManagerTest {

	// each task appends its name to the "tasks" array of the response payload
	private static boolean record(String name, FabricResponseManager response) {
		// The "tasks" array must already be in the payload: for a missing member Gson's
		// getAsJsonArray gives null, and the add call would then throw.
		response.getPayloadHandler().getPayloadAsJson().getAsJsonObject().getAsJsonArray("tasks").add(name);
		return true;
	}

	public static class Validate implements ObjectProcessorTask {
		@Override
		public boolean process(FabricRequestManager request, FabricResponseManager response) {
			return record("validate", response);
		}
	}

	public static class Reject implements ObjectProcessorTask {
		@Override
		public boolean process(FabricRequestManager request, FabricResponseManager response) {
			// Reject records its name before it returns false, so the payload shows that it ran
			// and that nothing after it did.
			return !record("reject", response);
		}
	}

	public static class Enrich implements ObjectProcessorTask {
		@Override
		public boolean process(FabricRequestManager request, FabricResponseManager response) {
			return record("enrich", response);
		}
	}

	/**
	 * A new payload for each run keeps the names from one run out of the next run's array.
	 */
	private static InProcessFabricResponseManager newResponse() {
		JsonObject payload = new JsonObject();
		payload.add("tasks", new JsonArray());
		return new InProcessFabricResponseManager(payload);
	}

	@Test
	void runsTasksInOrderAndStopsAtFirstFalse() throws Exception {
		// Empty maps and a null third argument are enough here, because none of the tasks reads
		// the request.
		InProcessFabricRequestManager request = new InProcessFabricRequestManager(Map.of(), Map.of(), null);

		InProcessFabricResponseManager response = newResponse();
		assertTrue(ObjectProcessorTaskManager.invokeAll(request, response, Validate.class, Enrich.class));
		assertEquals("[\"validate\",\"enrich\"]", response.getPayloadAsJson().getAsJsonObject().get("tasks").toString());

		response = newResponse();
		// Validate records its name and returns true, then Reject records its name and returns
		// false. invokeAll returns false and never reaches Enrich, so the array holds two names,
		// not three.
		assertFalse(ObjectProcessorTaskManager.invokeAll(request, response, Validate.class, Reject.class, Enrich.class));
		assertEquals("[\"validate\",\"reject\"]", response.getPayloadAsJson().getAsJsonObject().get("tasks").toString());
	}
}
