/*
 * Picks the engine for a strategy; null means the union of basic and default, and any unmatched
 * value falls back to the basic engine.
 */
package com.wellato.mobilefabric.diagnosis;

public final class DiagEngineFactory {
	
	public static IDiagEngine getEngine(DiagExecutionStrategy strategy, IDiagFunctionSupplier funcSupplier) {
		
		strategy = strategy == null ? DiagExecutionStrategy.UNION_OF_BASIC_AND_DEFAULT : strategy;
		
		switch (strategy) {
		case DEFAULT:
			// The supplier is ignored here.
			return new DiagEngineDefault();
		case BASIC:
			return new DiagEngineBasic(funcSupplier);
		case UNION_OF_BASIC_AND_DEFAULT:
			return new DiagEngineBasicAndDefault(funcSupplier);
		default:
			return new DiagEngineBasic(funcSupplier);
		}
		
	}
	
	private DiagEngineFactory() {
		// deny creation of this class
	}

	
}
