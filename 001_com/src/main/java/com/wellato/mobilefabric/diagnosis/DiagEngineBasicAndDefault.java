/*
 * Always runs a separate default engine and, when a function supplier was given, also this
 * engine's own basic run, merging that output into the default output and reporting both engines'
 * details.
 */
package com.wellato.mobilefabric.diagnosis;

import com.wellato.mobilefabric.fendenor.Logger;

public final class DiagEngineBasicAndDefault extends DiagEngineBasic {
	
	private static final Logger LOGGER = Logger.getLogger(DiagEngineBasicAndDefault.class);
	
	private IDiagEngine diagEngine;
	private IDiagEngine defaultEngine = new DiagEngineDefault();
	
	protected DiagEngineBasicAndDefault(IDiagFunctionSupplier funcSupplier) {
		super(funcSupplier);
		if (funcSupplier != null) {
			LOGGER.I().infoLog(Logger.T, "Basic engine supplied.");
			// Left null for a null supplier, because this engine would then be using the default
			// supplier too and its run would repeat the default engine's.
			diagEngine = this;
		} else {
			LOGGER.I().infoLog(Logger.T, "Basic engine not supplied.");
		}
	}

	@Override
	public DiagOutputDTO execute(DiagInputDTO input) {
		
		LOGGER.I().infoLog(Logger.T, "Executing default engine.");
		
		DiagOutputDTO defaultOutput = defaultEngine.execute(input);
		
		if (diagEngine != null) {
			LOGGER.I().infoLog(Logger.T, "Executing basic engine.");
			
			DiagOutputDTO projectEngineOutput = super.execute(input);
			
			LOGGER.I().infoLog(Logger.T, "Merging basic engine output with default engine output.");
			
			// Merge is called on the default output, which is the object returned.
			defaultOutput.merge(projectEngineOutput);
		}
		
		return defaultOutput;
	}
	
	@Override
	public void submitEngineDetails(DiagDetails diagDetails) {
		if (diagDetails != null) {
			diagDetails.addEngine(defaultEngine.getEngineDetails());
			if (diagEngine != null) {
				diagDetails.addEngine(diagEngine.getEngineDetails());
			}
		}
	}
	
	
}
