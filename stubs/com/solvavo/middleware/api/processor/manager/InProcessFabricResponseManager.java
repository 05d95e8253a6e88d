package com.solvavo.middleware.api.processor.manager;

import com.google.gson.JsonElement;
import com.solvavo.middleware.api.processor.PayloadHandler;

/**
 * Stands in for the middleware server's FabricResponseManager: holds the response's JSON payload.
 */
public class InProcessFabricResponseManager implements FabricResponseManager, PayloadHandler {

	private JsonElement payload;

	public InProcessFabricResponseManager(JsonElement payload) {
		this.payload = payload;
	}

	@Override
	public PayloadHandler getPayloadHandler() {
		return this;
	}

	@Override
	public JsonElement getPayloadAsJson() {
		return payload;
	}

	@Override
	public void updatePayloadAsJson(JsonElement payload) {
		this.payload = payload;
	}
}
