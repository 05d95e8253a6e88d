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
		// Concurrent first calls may each build an Event; putIfAbsent keeps the first, which all
		// of them return.
		if (loggers.containsKey(sLogger)) {
			return loggers.get(sLogger);
		}

		Event logger = new Event(productName, moduleName);
		loggers.putIfAbsent(sLogger, logger);
		return (loggers.get(sLogger));
	}
}
