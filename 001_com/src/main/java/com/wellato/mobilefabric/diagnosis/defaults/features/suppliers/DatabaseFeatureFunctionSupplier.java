/*
 * Runs the database diagnosis feature in three steps. setupRequiredConditionsForFeatureDiagnosis
 * reads host, type, user and password from the input map and registers a connection in the
 * DiagStateHolder. execute probes every DatabaseFeature parameter with a context map from
 * DatabaseFeatureUtility. cleanUpDiagState closes the connection kept in that state, and parameter
 * access and rebuilding delegate to DatabaseFeature.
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
import com.wellato.mobilefabric.diagnosis.defaults.features.DatabaseFeature;
import com.wellato.mobilefabric.diagnosis.defaults.features.constants.DatabaseFeatureConstants;
import com.wellato.mobilefabric.diagnosis.defaults.features.utility.DatabaseFeatureUtility;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Default implementation to collect DB Diagnosis Details.
 * 
 *
 */
public class DatabaseFeatureFunctionSupplier implements IDiagFeatureFunction, DiagnosisFeatureFunctionSupplier {

	private static final Logger LOGGER = DiagnosisLogger.getInstance();

	@Override
	public DiagFeatureOutputDTO execute(DiagFeatureInputDTO dfi) throws DiagException {
		/* Get inputs */
		int depth = dfi.getDepth();
		int complexity = dfi.getComplexity();
		DiagFeatureOutputDTO dfo = new DiagFeatureOutputDTO();
		// There is no try/catch, so an exception from getContext or the probes propagates
		// unwrapped and endCapture is skipped.
		dfo.startCapture();
		// This value is read only for the log lines; the probes take their target from the
		// utility's context.
		String host = dfi.getParameters().get(DatabaseFeatureConstants.HOST);

		Map<String, String> context = DatabaseFeatureUtility.getContext();

		LOGGER.D().debugLog(Logger.T, "Executing diagnosis for DB {} at depth:{}, complexity:{}", host, depth, complexity);

		List<DiagParameterDTO> featureParameters = DiagDefaultsUtility.probeDataForFeature(DatabaseFeature.getParameters(),
				DatabaseFeature.getFeatureName(), depth, complexity, context);
		dfo.setOutputParameters(featureParameters);

		dfo.endCapture();

		LOGGER.D().debugLog(Logger.T, "Diagnosis for DB {} at depth:{}, complexity:{} is performed", host, depth, complexity);

		return dfo;
	}

	@Override
	public List<DiagnosisRecalibrationCriteria> getCriteriaForRecalibration() {
		// Returns a new empty list on each call rather than DatabaseFeature's criteria, so this
		// supplier reports no recalibration criteria.
		return new ArrayList<>();
	}

	@Override
	public void setupRequiredConditionsForFeatureDiagnosis(DiagStateHolder cachedState, Map<String, String> inputParams) {

		// Under the usual Map contract, a key missing from inputParams reaches registerConnection
		// as null; the password is passed through as given.
		String host = inputParams.get(DatabaseFeatureConstants.HOST);
		String type = inputParams.get(DatabaseFeatureConstants.TYPE);
		String user = inputParams.get(DatabaseFeatureConstants.USER);
		String pass = inputParams.get(DatabaseFeatureConstants.PASSWORD);

		LOGGER.D().debugLog(Logger.T, "Probing Database for host {}", host);

		DatabaseFeatureUtility.registerConnection(host, type, user, pass, cachedState);
	}

	@Override
	public void cleanUpDiagState(DiagStateHolder cachedState) {
		DatabaseFeatureUtility.closeConnection(cachedState);

	}

	@Override
	public void reconstructParams() {
		// execute reads DatabaseFeature.getParameters() on every run, so a rebuilt list takes
		// effect at the next execute.
		DatabaseFeature.reconstructParams();
	}

	@Override
	public List<FeatureParam> getParameters() {
		return DatabaseFeature.getParameters();
	}

}
