/*
 * A basic engine built with no supplier, so DiagEngine falls back to its default function
 * supplier, and whose prepare methods mark the output, module and feature objects with the DEFAULT
 * parameter source.
 */
package com.wellato.mobilefabric.diagnosis;

import com.wellato.mobilefabric.fendenor.Logger;

public final class DiagEngineDefault extends DiagEngineBasic {

	private static final Logger LOGGER = Logger.getLogger(DiagEngineDefault.class);
	
	protected DiagEngineDefault() {
		super(null);
	}

	@Override
	protected DiagOutputDTO prepareOutputObject(DiagInputDTO input) {
		DiagOutputDTO diagOutputDTO = super.prepareOutputObject(input);
		setParameterSourceAsDefault(diagOutputDTO);
		return diagOutputDTO;
	}
	
	@Override
	protected DiagModuleOutputDTO prepareModuleOutputObject(DiagAttributes output, String moduleName) {
		DiagModuleOutputDTO diagModuleOutputDTO = super.prepareModuleOutputObject(output, moduleName);
		setParameterSourceAsDefault(diagModuleOutputDTO);
		return diagModuleOutputDTO;
	}

	@Override
	protected DiagFeatureOutputDTO prepareFeatureOutputObject(DiagAttributes moduleOutput, String featureName) {
		// Set after the super call, so it replaces the source restored there; outputs returned by
		// feature functions do not pass through this method and keep their own source.
		DiagFeatureOutputDTO diagFeatureOutputDTO = super.prepareFeatureOutputObject(moduleOutput, featureName);
		setParameterSourceAsDefault(diagFeatureOutputDTO);
		return diagFeatureOutputDTO;
	}

	private void setParameterSourceAsDefault(DiagAttributes diagAttributes) {
		LOGGER.I().infoLog(Logger.T, "Setting parameter source as {}", DiagParameterSource.DEFAULT);
		diagAttributes.setParameterSource(DiagParameterSource.DEFAULT);
	}
	
}
