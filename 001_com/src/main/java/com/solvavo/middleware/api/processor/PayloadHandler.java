package com.solvavo.middleware.api.processor;

import com.google.gson.JsonElement;

/**
 * The JSON payload of a request or response.
 */
public interface PayloadHandler {

	/**
	 * Null when there is no payload.
	 */
	JsonElement getPayloadAsJson();

	/**
	 * Replaces the payload with the given JSON.
	 */
	void updatePayloadAsJson(JsonElement payload);
}
