package com.fendenor.logger.diagnostics;

import com.fendenor.logger.DimensionalLoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Factory for creating loggers for diagnostics purposes.
 */
public class DiagnosticsLoggerFactory implements
		DimensionalLoggerFactory<Diagnostic> {
	private ConcurrentMap<String, Diagnostic> loggers = new ConcurrentHashMap<>();

	public DiagnosticsLoggerFactory() {}
	
	@Deprecated
	public Diagnostic forComp(String comp) {
		return getLogger(null, comp);
	}
	
	/*
	 * Returns the logger for the given product and module, creating it on first use.
	 */
	public Diagnostic forModule(String productName, String moduleName) {
		return getLogger(productName, moduleName);
	}

	private Diagnostic getLogger(String productName, String moduleName) {
		
		// The key joins both names with "_", so product null and module "x" give "null_x";
		// different pairs can share one key.
		String sLogger = productName+"_"+moduleName;
		// Two threads can each create a logger; putIfAbsent keeps the first, which both return.
		if (loggers.containsKey(sLogger)) {
			return loggers.get(sLogger);
		}

		Diagnostic logger = new Diagnostic(productName, moduleName);
		loggers.putIfAbsent(sLogger, logger);
		return (loggers.get(sLogger));
	}
}
