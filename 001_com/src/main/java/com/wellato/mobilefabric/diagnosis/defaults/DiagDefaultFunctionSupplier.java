/*
 * Default IDiagFunctionSupplier that reports the project and the single module recorded in
 * DiagWhoAmI. It hands feature lookups and limits to DiagnosisFeatureRegistry. moduleStart
 * recalibrates parameter depths from each feature's input parameters, and featureStart prepares
 * the registry's executor for one feature. moduleFinish has each registered executor clean its
 * cached state and rebuild its parameters, and featureFinish does nothing.
 */
package com.wellato.mobilefabric.diagnosis.defaults;

import com.wellato.mobilefabric.diagnosis.DiagFeatureInputDTO;
import com.wellato.mobilefabric.diagnosis.DiagModuleInputDTO;
import com.wellato.mobilefabric.diagnosis.DiagParameterSource;
import com.wellato.mobilefabric.diagnosis.DiagStateHolder;
import com.wellato.mobilefabric.diagnosis.DiagWhoAmI;
import com.wellato.mobilefabric.diagnosis.IDiagFeatureFunction;
import com.wellato.mobilefabric.diagnosis.IDiagFunctionSupplier;
import com.wellato.mobilefabric.diagnosis.defaults.features.suppliers.DiagnosisFeatureFunctionSupplier;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;

public class DiagDefaultFunctionSupplier implements IDiagFunctionSupplier {

	private static final Logger LOGGER = DiagnosisLogger.getInstance();

	@Override
	public String getParametersSource() {
		return DiagParameterSource.DEFAULT.toString();
	}

	@Override
	public String getProjectName() {
		return DiagWhoAmI.getWhoAmI().getProjectName();
	}

	@Override
	public List<String> getModulesSupported() {
		// Fixed-size one-element list, so callers cannot add modules to it.
		return Arrays.asList(DiagWhoAmI.getWhoAmI().getModuleName());
	}

	@Override
	public Map<String, Integer> getFeatureDepthMapping(String module) {
		// The module argument is ignored: every module gets the registry's live depth map, and
		// changes made by a caller reach the registry.
		return DiagnosisFeatureRegistry.getDepthMapping();
	}

	@Override
	public IDiagFeatureFunction getFeatureFunction(String module, String feature, final int depth, final int complexity) {
		// The method reference is bound when this runs; an unregistered feature makes the lookup
		// return null, and binding on null throws NullPointerException here. Depth and complexity
		// are not used.
		return DiagnosisFeatureRegistry.getSupplierForFeature(feature)::execute;
	}

	@Override
	public boolean getFeatureExtractionNeedsInputs(String module, String feature, int depth, int complexity) {
		// A null feature throws NullPointerException in the switch. Only these three names skip
		// inputs; any other name, known or not, returns true.
		switch (feature) {
		case "logs":
		case "cpu_details":
		case "sys_vars_details":
			return false;
		}
		return true;
	}

	@Override
	public Map<String, Integer> getFeatureComplexityMapping(String module) {
		return DiagnosisFeatureRegistry.getComplexityMapping();
	}

	@Override
	public void moduleStart(DiagModuleInputDTO diagModuleInputDTO) {
		// One try covers the whole loop, so an exception for one feature is logged and the
		// remaining features are not recalibrated.
		try {
			Set<Entry<String, DiagFeatureInputDTO>> featureMap = diagModuleInputDTO.getFeatureMap().entrySet();
			for (Iterator<Entry<String, DiagFeatureInputDTO>> iterator = featureMap.iterator(); iterator.hasNext();) {
				Entry<String, DiagFeatureInputDTO> entry = iterator.next();
				String feature = entry.getKey();
				Map<String, String> inputParams = entry.getValue().getParameters();
				// Changes depths on the registry's shared executor, so the new depths stay in
				// place for later probing.
				DiagDefaultsUtility.performRecalibration(feature, inputParams);
			}
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T,
					"Error in setting up Modules : " + "DiagDefaultFunctionSupplier:moduleStart()");
			LOGGER.E().errorLog(Logger.T, "{}", e);
		}
	}

	@Override
	public void moduleFinish(DiagModuleInputDTO diagModuleInputDTO) {
		// No try block here, so a failure in one feature's cleanup stops the loop and propagates.
		Set<Entry<String, DiagFeatureInputDTO>> featureMap = diagModuleInputDTO.getFeatureMap().entrySet();

		for (Iterator<Entry<String, DiagFeatureInputDTO>> iterator = featureMap.iterator(); iterator.hasNext();) {
			Entry<String, DiagFeatureInputDTO> entry = iterator.next();
			String feature = entry.getKey();
			DiagnosisFeatureFunctionSupplier func = DiagnosisFeatureRegistry.getFeatureFunction(feature);
			// Features the registry does not know are skipped.
			if (Objects.nonNull(func)) {
				func.cleanUpDiagState(entry.getValue().getFeatureState());
				func.reconstructParams();
			}
		}
	}

	@Override
	public void featureStart(DiagFeatureInputDTO diagFeatureInputDTO) {
		String feature = diagFeatureInputDTO.getFeatureName();
		DiagStateHolder cachedState = diagFeatureInputDTO.getFeatureState();
		Map<String, String> inputParams = diagFeatureInputDTO.getParameters();
		// Unlike moduleFinish, this does not check for null, so an unregistered feature name
		// throws NullPointerException.
		DiagnosisFeatureRegistry.getFeatureFunction(feature).setupRequiredConditionsForFeatureDiagnosis(cachedState,
				inputParams);
	}

	@Override
	public void featureFinish(String module, DiagStateHolder moduleState, String feature,
			DiagStateHolder featureState) {
	}
}
