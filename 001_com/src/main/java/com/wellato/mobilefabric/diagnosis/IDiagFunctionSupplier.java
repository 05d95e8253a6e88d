/*
 * Contract an engine uses to list a project's modules and each module's per-feature depth and
 * complexity limits. It also supplies the function for one feature at a given depth and
 * complexity, with hooks before and after modules and features. By default, parameters come from
 * the PROJECT source and every feature needs inputs.
 */
package com.wellato.mobilefabric.diagnosis;

import java.util.List;
import java.util.Map;

public interface IDiagFunctionSupplier {

	default String getParametersSource() {
		return DiagParameterSource.PROJECT.toString();
	}

	String getProjectName();

	List<String> getModulesSupported();

	Map<String, Integer> getFeatureDepthMapping(String module);

	Map<String, Integer> getFeatureComplexityMapping(String module);

	IDiagFeatureFunction getFeatureFunction(String module, String feature, final int depth, final int complexity);

	default boolean getFeatureExtractionNeedsInputs(String module, String feature, int depth, int complexity) {
		return true;
	}

	void moduleStart(DiagModuleInputDTO moduleInput);

	void moduleFinish(DiagModuleInputDTO moduleInput);

	void featureStart(DiagFeatureInputDTO featureInput) throws DiagException;

	void featureFinish(String moduleName, DiagStateHolder moduleState, String featureName, DiagStateHolder featureState);

}
