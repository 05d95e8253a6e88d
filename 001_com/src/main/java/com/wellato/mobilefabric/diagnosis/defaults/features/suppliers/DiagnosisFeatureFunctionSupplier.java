/*
 * Declares what a feature supplier exposes besides execution: recalibration criteria, setup and
 * cleanup of state in a DiagStateHolder, and reading and rebuilding the feature's parameter list.
 */
package com.wellato.mobilefabric.diagnosis.defaults.features.suppliers;

import com.wellato.mobilefabric.diagnosis.DiagStateHolder;
import com.wellato.mobilefabric.diagnosis.defaults.DiagnosisRecalibrationCriteria;
import com.wellato.mobilefabric.diagnosis.defaults.FeatureParam;

import java.util.List;
import java.util.Map;

/**
 * Interface to supply various features/params associated to each feature of
 * Diagnosis implementation.
 * 
 *
 */
public interface DiagnosisFeatureFunctionSupplier {

	List<DiagnosisRecalibrationCriteria> getCriteriaForRecalibration();

	void setupRequiredConditionsForFeatureDiagnosis(DiagStateHolder cachedState, Map<String, String> inputParams);

	void cleanUpDiagState(DiagStateHolder cachedState);

	void reconstructParams();

	List<FeatureParam> getParameters();
}
