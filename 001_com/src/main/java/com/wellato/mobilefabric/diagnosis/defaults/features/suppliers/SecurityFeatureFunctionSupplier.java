/*
 * Runs the security diagnosis for one feature request. setupRequiredConditionsForFeatureDiagnosis
 * loads certificates from a keystore chosen by the input parameters. execute then probes the
 * SecurityFeature parameters with the context that SecurityFeatureUtility supplies, and wraps the
 * result in a DiagFeatureOutputDTO whose capture brackets the probe. The other methods pass
 * parameter lists, parameter rebuilding and recalibration criteria straight to SecurityFeature,
 * and cleanup does nothing.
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
import com.wellato.mobilefabric.diagnosis.defaults.features.SecurityFeature;
import com.wellato.mobilefabric.diagnosis.defaults.features.constants.SecurityFeatureConstants;
import com.wellato.mobilefabric.diagnosis.defaults.features.utility.SecurityFeatureUtility;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class SecurityFeatureFunctionSupplier implements DiagnosisFeatureFunctionSupplier, IDiagFeatureFunction {

	private final static Logger LOGGER = DiagnosisLogger.getInstance();

	@Override
	public DiagFeatureOutputDTO execute(DiagFeatureInputDTO dfi) throws DiagException {
		// Depth and complexity are only passed on to the probe and the log lines; nothing here
		// checks their range.
		final int depth = dfi.getDepth();
		final int complexity = dfi.getComplexity();
		DiagFeatureOutputDTO dfo = new DiagFeatureOutputDTO();
		dfo.startCapture();
		LOGGER.D().debugLog(Logger.T, "Executing diagnosis for Security at depth:{}, complexity:{}", depth, complexity);

		// The context map comes from SecurityFeatureUtility and reaches the probe unchanged,
		// whereas the system-variables supplier passes an empty map.
		Map<String, String> context = SecurityFeatureUtility.getContext();

		List<DiagParameterDTO> featureParameters = DiagDefaultsUtility.probeDataForFeature(SecurityFeature.getParameters(), SecurityFeature.getFeatureName(), depth, complexity, context);

		dfo.setOutputParameters(featureParameters);

		dfo.endCapture();

		LOGGER.D().debugLog(Logger.T, "Diagnosis for Security at depth:{}, complexity:{} is performed", depth, complexity);

		return dfo;
	}

	@Override
	public List<DiagnosisRecalibrationCriteria> getCriteriaForRecalibration() {

		return SecurityFeature.getCriteriaForRecalibration();
	}

	@Override
	public void setupRequiredConditionsForFeatureDiagnosis(DiagStateHolder cachedState, Map<String, String> inputParams) {
		String keyStorePath = inputParams.get("security_keystore_path");
		String keyStorePassword = inputParams.get("security_keystore_password");
		// A null, empty or whitespace-only path or password is replaced by a default before
		// loadCerts is called.
		if (StringUtils.isAllBlank(keyStorePath) || Objects.isNull(keyStorePath))
			keyStorePath = SecurityFeatureConstants.DEFAULT_KEYSTORE_PATH;
		if (StringUtils.isAllBlank(keyStorePassword) || Objects.isNull(keyStorePassword))
			keyStorePassword = "changeit";
		// Aliases arrive as one comma-separated string, so "a,b" becomes ["a", "b"] and any spaces
		// around the commas are kept; a missing key leaves certAliases null for loadCerts.
		String alias = inputParams.get("security_cert_aliases");
		String[] certAliases = null;
		if (Objects.nonNull(alias))
			certAliases = alias.split(",");
		SecurityFeatureUtility.loadCerts(keyStorePath, keyStorePassword, certAliases);
	}

	/**
	 * Nothing is released here, and no method in this class reads or changes the cached state.
	 */
	@Override
	public void cleanUpDiagState(DiagStateHolder cachedState) {

	}

	@Override
	public void reconstructParams() {
		SecurityFeature.reconstructParams();
	}

	@Override
	public List<FeatureParam> getParameters() {
		return SecurityFeature.getParameters();
	}
}
