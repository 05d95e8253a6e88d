/*
 * Runs the cache diagnosis feature. setupRequiredConditionsForFeatureDiagnosis registers a cache
 * client in the shared DiagStateHolder from the host and type inputs. execute probes every
 * CacheFeature parameter using a context map taken from CacheFeatureUtility and returns the timed
 * results. cleanUpDiagState closes the connection held in that state, and the remaining methods
 * delegate to CacheFeature's static lists.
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
import com.wellato.mobilefabric.diagnosis.defaults.features.CacheFeature;
import com.wellato.mobilefabric.diagnosis.defaults.features.constants.CacheFeatureConstants;
import com.wellato.mobilefabric.diagnosis.defaults.features.utility.CacheFeatureUtility;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.List;
import java.util.Map;

/**
 * Default implementation to collect Cache Diagnosis Details.
 * 
 *
 */
public class CacheFeatureFunctionSupplier implements IDiagFeatureFunction, DiagnosisFeatureFunctionSupplier {

	private static final Logger LOGGER = DiagnosisLogger.getInstance();

	@Override
	public DiagFeatureOutputDTO execute(DiagFeatureInputDTO dfi) throws DiagException {

		/* Get inputs */
		int depth = dfi.getDepth();
		int complexity = dfi.getComplexity();

		DiagFeatureOutputDTO dfo = new DiagFeatureOutputDTO();

		try {
			// Capture starts inside the try, so a failure before endCapture leaves this output
			// unfinished, and only the wrapped DiagException reaches the caller.
			dfo.startCapture();

			String host = dfi.getParameters().get(CacheFeatureConstants.HOST);
			String type = dfi.getParameters().get(CacheFeatureConstants.TYPE);

			LOGGER.D().debugLog(Logger.T, "Executing diagnosis for Cache {}, of type {} at depth {}", host, type, dfi.getDepth());

			// The probes get their context from CacheFeatureUtility, not from the input map; host
			// and type above serve only the log lines.
			Map<String, String> context = CacheFeatureUtility.getContext();

			List<DiagParameterDTO> featureParameters = DiagDefaultsUtility.probeDataForFeature(CacheFeature.getParameters(),
					CacheFeature.getFeatureName(), depth, complexity, context);
			dfo.setOutputParameters(featureParameters);

			dfo.endCapture();

			LOGGER.D().debugLog(Logger.T, "Diagnosis for Cache {} at depth {} is performed", host, depth);

			return dfo;
		} catch (Exception e) {
			// Any failure is rethrown as DiagException with only the message, so the stack trace is
			// lost.
			throw new DiagException(e.getMessage());
		}
	}

	@Override
	public List<DiagnosisRecalibrationCriteria> getCriteriaForRecalibration() {
		return CacheFeature.getCriteriaForRecalibration();
	}

	@Override
	public void setupRequiredConditionsForFeatureDiagnosis(DiagStateHolder cachedState, Map<String, String> inputParams) {
		String host = inputParams.get(CacheFeatureConstants.HOST);
		String type = inputParams.get(CacheFeatureConstants.TYPE);

		// Under the usual Map contract, a key absent from inputParams reaches registerCacheClient
		// as null.
		CacheFeatureUtility.registerCacheClient(host, type, cachedState);
	}

	@Override
	public void cleanUpDiagState(DiagStateHolder cachedState) {
		CacheFeatureUtility.closeConnection(cachedState);
	}

	@Override
	public void reconstructParams() {
		// execute reads CacheFeature.getParameters() on every call, so whatever list CacheFeature
		// holds after this is what later runs probe.
		CacheFeature.reconstructParams();
	}

	@Override
	public List<FeatureParam> getParameters() {
		return CacheFeature.getParameters();
	}

}
