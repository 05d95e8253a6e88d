package com.fendenor.logger.event;

import com.fendenor.logger.DimensionalLoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Factory for creating loggers for event traces.
 */
public class EventLoggerFactory implements DimensionalLoggerFactory<Event> {
	private ConcurrentMap<String, Event> loggers = new ConcurrentHashMap<>();

	public EventLoggerFactory() { }

	@Deprecated
	public Event forComp(String comp) {
		return getLogger(null, comp);
	}

	public Event forModule(String productName, String moduleName) {
		return getLogger(productName, moduleName);
	}
	
	private Event getLogger(String productName, String moduleName) {
		
		String sLogger = productName+"_"+moduleName;
		// The lookup and insert are not atomic, so concurrent first calls may each build an Event
		// and the last put is kept.
		if (loggers.containsKey(sLogger)) {
			return loggers.get(sLogger);
		}

		Event logger = new Event(productName, moduleName);
		loggers.put(sLogger, logger);
		return (loggers.get(sLogger));
	}
}
