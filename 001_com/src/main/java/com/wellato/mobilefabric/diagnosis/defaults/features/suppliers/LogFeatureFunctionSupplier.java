/*
 * Runs the log diagnosis feature. Setup turns the comma-separated custom_loggers input into an
 * array and hands it to LogFeatureUtility.addLoggersForDiagnosis. execute then probes every
 * LogFeature parameter with an empty context map and returns the timed results. Cleanup does
 * nothing, and parameter access and rebuilding delegate to LogFeature.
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
import com.wellato.mobilefabric.diagnosis.defaults.features.LogFeature;
import com.wellato.mobilefabric.diagnosis.defaults.features.utility.LogFeatureUtility;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Default implementation to collect Log Details.
 * 
 *
 */
public class LogFeatureFunctionSupplier implements IDiagFeatureFunction, DiagnosisFeatureFunctionSupplier {

	private static final Logger LOGGER = DiagnosisLogger.getInstance();

	@Override
	public DiagFeatureOutputDTO execute(DiagFeatureInputDTO dfi) throws DiagException {

		int depth = dfi.getDepth();
		int complexity = dfi.getComplexity();
		DiagFeatureOutputDTO dfo = new DiagFeatureOutputDTO();
		// There is no try/catch, so a probe failure propagates unwrapped and endCapture is
		// skipped.
		dfo.startCapture();

		LOGGER.D().debugLog(Logger.T, "Executing diagnosis for Logs at depth:{}, complexity:{}", depth, complexity);

		List<DiagParameterDTO> featureParameters = DiagDefaultsUtility.probeDataForFeature(LogFeature.getParameters(),
				LogFeature.getFeatureName(), depth, complexity, new HashMap<>());
		dfo.setOutputParameters(featureParameters);

		dfo.endCapture();

		LOGGER.D().debugLog(Logger.T, "Diagnosis for Logs at depth:{}, complexity:{} is performed", depth, complexity);

		return dfo;
	}

	@Override
	public List<DiagnosisRecalibrationCriteria> getCriteriaForRecalibration() {
		// Returns a fresh empty list on each call; LogFeature's criteria are not consulted.
		return new ArrayList<>();
	}

	@Override
	public void setupRequiredConditionsForFeatureDiagnosis(DiagStateHolder cachedState, Map<String, String> inputParams) {

		String customLoggersString = inputParams.get("custom_loggers");
		// The array stays null when the key is absent, and addLoggersForDiagnosis then receives
		// null.
		String[] customLoggers = null;
		if (Objects.nonNull(customLoggersString)) {
			// split takes a regex, does not trim and drops trailing empty strings. "a,b" gives [a,
			// b], "a, b" gives [a, " b"], "a,b," gives [a, b], and an empty string gives one empty
			// element.
			customLoggers = customLoggersString.split(",");

		}
		LogFeatureUtility.addLoggersForDiagnosis(customLoggers);
	}

	@Override
	public void cleanUpDiagState(DiagStateHolder cachedState) {
		/* Nothing to do here */
	}

	@Override
	public void reconstructParams() {
		LogFeature.reconstructParams();
	}

	@Override
	public List<FeatureParam> getParameters() {
		return LogFeature.getParameters();
	}
}
