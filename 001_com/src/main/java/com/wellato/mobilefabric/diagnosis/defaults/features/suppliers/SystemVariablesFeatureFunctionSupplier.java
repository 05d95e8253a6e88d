/*
 * Runs the system-variables diagnosis. execute probes the SystemVariablesFeature parameters at the
 * requested depth and complexity and returns them in a DiagFeatureOutputDTO. The capture is opened
 * before the probe and closed after the outputs are set. Setup and cleanup do nothing, and
 * parameter listing and rebuilding go straight to SystemVariablesFeature.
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
import com.wellato.mobilefabric.diagnosis.defaults.features.SystemVariablesFeature;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemVariablesFeatureFunctionSupplier implements IDiagFeatureFunction, DiagnosisFeatureFunctionSupplier {
	
	private final static Logger LOGGER = DiagnosisLogger.getInstance();

	@Override
	public DiagFeatureOutputDTO execute(DiagFeatureInputDTO dfi) throws DiagException {
		final int depth = dfi.getDepth();
		final int complexity = dfi.getComplexity();
		DiagFeatureOutputDTO dfo = new DiagFeatureOutputDTO();
		dfo.startCapture();
		LOGGER.D().debugLog(Logger.T, "Executing diagnosis for Sysvars at depth:{}, complexity:{}", depth, complexity);

		// A fresh empty map is the context, since this feature has no setup step that gathers host
		// or keystore details.
		List<DiagParameterDTO> featureParameters = DiagDefaultsUtility.probeDataForFeature(SystemVariablesFeature.getParameters(), SystemVariablesFeature.getFeatureName(), depth, complexity,
				new HashMap<String, String>());

		dfo.setOutputParameters(featureParameters);
		dfo.endCapture();
		LOGGER.D().debugLog(Logger.T, "Diagnosis for Sysvars at depth:{}, complexity:{}", depth, complexity);

		return dfo;
	}

	/**
	 * There are no recalibration criteria: each call returns a new, empty, mutable list, so a
	 * caller that adds to it does not affect later calls.
	 */
	@Override
	public List<DiagnosisRecalibrationCriteria> getCriteriaForRecalibration() {

		return new ArrayList<>();
	}

	/**
	 * No preparation is needed, so inputParams and cachedState are ignored.
	 */
	@Override
	public void setupRequiredConditionsForFeatureDiagnosis(DiagStateHolder cachedState, Map<String, String> inputParams) {

	}

	@Override
	public void cleanUpDiagState(DiagStateHolder cachedState) {

	}

	@Override
	public void reconstructParams() {
		SystemVariablesFeature.reconstructParams();
	}

	@Override
	public List<FeatureParam> getParameters() {
		return SystemVariablesFeature.getParameters();
	}
}
