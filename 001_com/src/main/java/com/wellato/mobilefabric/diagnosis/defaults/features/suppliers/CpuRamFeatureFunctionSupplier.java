/*
 * Runs the CPU/RAM diagnosis feature by probing every CpuRamFeature parameter at the requested
 * depth and complexity, returning the results captured between startCapture and endCapture. No
 * prepared state is involved: setup and cleanup do nothing, and the probes receive an empty
 * context map. Parameter access and rebuilding delegate to CpuRamFeature.
 */
package com.wellato.mobilefabric.diagnosis.defaults.features.suppliers;

import com.wellato.mobilefabric.diagnosis.DiagException;
import com.wellato.mobilefabric.diagnosis.DiagFeatureInputDTO;
import com.wellato.mobilefabric.diagnosis.DiagFeatureOutputDTO;
import com.wellato.mobilefabric.diagnosis.DiagParameterDTO;
import com.wellato.mobilefabric.diagnosis.DiagStateHolder;
import com.wellato.mobilefabric.diagnosis.IDiagFeatureFunction;
import com.wellato.mobilefabric.diagnosis.defaults.DiagDefaultsUtility;
import com.wellato.mobilefabric.diagnosis.defaults.DiagnosisLogger;
import com.wellato.mobilefabric.diagnosis.defaults.DiagnosisRecalibrationCriteria;
import com.wellato.mobilefabric.diagnosis.defaults.FeatureParam;
import com.wellato.mobilefabric.diagnosis.defaults.features.CpuRamFeature;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default implementation to collect CPURAM Details.
 * 
 *
 */
public class CpuRamFeatureFunctionSupplier implements IDiagFeatureFunction, DiagnosisFeatureFunctionSupplier {

	private static final Logger LOGGER = DiagnosisLogger.getInstance();

	@Override
	public DiagFeatureOutputDTO execute(DiagFeatureInputDTO dfi) throws DiagException {

		int depth = dfi.getDepth();
		int complexity = dfi.getComplexity();
		DiagFeatureOutputDTO dfo = new DiagFeatureOutputDTO();
		// There is no try/catch here, unlike the cache supplier, so anything probeDataForFeature
		// throws propagates as is and endCapture is not reached.
		dfo.startCapture();

		LOGGER.D().debugLog(Logger.T, "Executing diagnosis for Environment at depth:{}, complexity:{}", depth, complexity);

		// A fresh empty HashMap is passed on each run, since setup registers no connection or
		// client for this feature.
		List<DiagParameterDTO> featureParameters = DiagDefaultsUtility.probeDataForFeature(CpuRamFeature.getParameters(),
				CpuRamFeature.getFeatureName(), depth, complexity, new HashMap<>());
		dfo.setOutputParameters(featureParameters);

		dfo.endCapture();

		LOGGER.D().debugLog(Logger.T, "Diagnosis for Environment at depth:{}, complexity:{}", depth, complexity);

		return dfo;
	}

	@Override
	public List<DiagnosisRecalibrationCriteria> getCriteriaForRecalibration() {
		// Returns a new empty list on every call, so callers cannot share or accumulate criteria
		// through it; CpuRamFeature's own criteria are not consulted.
		return new ArrayList<>();
	}

	@Override
	public void setupRequiredConditionsForFeatureDiagnosis(DiagStateHolder cachedState, Map<String, String> inputParams) {
		/* Nothing to setup here */
	}

	@Override
	public void cleanUpDiagState(DiagStateHolder cachedState) {
		/* Nothing to do here */
	}

	@Override
	public void reconstructParams() {
		CpuRamFeature.reconstructParams();
	}

	@Override
	public List<FeatureParam> getParameters() {
		return CpuRamFeature.getParameters();
	}
}
