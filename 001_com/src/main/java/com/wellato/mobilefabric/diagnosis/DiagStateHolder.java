package com.wellato.mobilefabric.diagnosis;

import java.util.HashMap;
import java.util.Map;

/**
 * State an engine keeps for one module or one module feature between execute calls, e.g. an open
 * database connection under "DB" or a cache client under "CACHE".
 */
public final class DiagStateHolder {

	/**
	 * A plain HashMap, so an engine that shares one holder across threads must synchronize access
	 * itself.
	 */
	private final Map<String, Object> state = new HashMap<>();

	public Map<String, Object> getState() {
		return state;
	}
}
