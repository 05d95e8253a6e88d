/*
 * Contract for a diagnosis engine. It checks an authorization header value, turns a DiagInputDTO
 * into a DiagOutputDTO, and keeps DiagStateHolder state per module and per module-and-feature
 * pair. The only default method adds getEngineDetails() to a DiagDetails collector, and with a
 * null collector it only logs an error.
 */
package com.wellato.mobilefabric.diagnosis;

import com.wellato.mobilefabric.fendenor.Logger;

public interface IDiagEngine extends IDiagProjectModuleFeature {

	Logger LOGGER = Logger.getLogger(IDiagEngine.class);

	void validateBasicAuth(String authorization) throws Exception;

	DiagOutputDTO execute(DiagInputDTO input);

	void storeModuleState(String moduleName, DiagStateHolder state);

	DiagStateHolder getModuleState(String moduleName);

	void storeFeatureState(String moduleName, String feature, DiagStateHolder state);

	DiagStateHolder getFeatureState(String moduleName, String feature);

	DiagEngineDetails getEngineDetails();

	default void submitEngineDetails(DiagDetails diagDetails) {
		if (diagDetails != null) {
			LOGGER.D().debugLog(Logger.T, "collecting engine details...start");
			diagDetails.addEngine(getEngineDetails());
			LOGGER.D().debugLog(Logger.T, "collecting engine details...end");
		} else {
			LOGGER.E().errorLog(Logger.T, "diag details collection object null. cannot collect engine details.");
		}
	}
}
