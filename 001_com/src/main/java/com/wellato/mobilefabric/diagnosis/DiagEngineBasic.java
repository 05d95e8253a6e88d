/*
 * Runs a diagnosis request against the functions DiagEngine registered: execute walks the modules
 * and features named in the input, and executeFeature calls every registered function for a
 * feature at each depth and complexity pair up to the requested bounds. Supplier hooks bracket the
 * work in a fixed order: moduleStart, then featureStart and featureFinish around each function,
 * then moduleFinish. Feature and module state holders are fetched from the engine before a call
 * and stored back after, so they carry into later runs. All output parameters of a feature are
 * gathered into one feature output placed in the module output.
 */
package com.wellato.mobilefabric.diagnosis;

import com.wellato.mobilefabric.fendenor.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.BooleanUtils;

class DiagEngineBasic extends DiagEngine {

	private static final Logger LOGGER = Logger.getLogger(DiagEngineBasic.class);

	protected DiagEngineBasic(IDiagFunctionSupplier funcSupplier) {
		super(funcSupplier);
	}

	private void executeFeature(DiagInputDTO input, String moduleName, DiagFeatureInputDTO diagFeatureInput, String featureName, DiagModuleOutputDTO moduleOutput) {

		LOGGER.I().infoLog(Logger.T, "Basic Engine execute feature={} start, Engine parameter source={}", featureName, this.getEngineDetails().getSource());

		// The requested depth and complexity go through DiagUtility with the supplier to get the
		// loop bounds; pairs beyond what was registered simply find no function.
		Integer depth = DiagUtility.getValidDepth(diagFeatureInput.getDepth(), getFuncSupplier(), moduleName, featureName);
		Integer complexity = DiagUtility.getValidComplexity(diagFeatureInput.getComplexity(), getFuncSupplier(), moduleName, featureName);
		LOGGER.D().debugLog(Logger.T, "executing feature diagnosis module={}, feature={}, given depth={}, given complexity={}", moduleName, featureName, depth, complexity);

		DiagFeatureOutputDTO featureOutput = prepareFeatureOutputObject(moduleOutput, featureName);
		for (int d = 1; d <= depth; d++) {
			for (int c = 1; c <= complexity; c++) {
			
				String moduleFeatureDepthComplexityKey = DiagUtility.joinBy("_", moduleName, featureName, "" + d, "" + c);
			
				// A pair with no registered function does no work beyond the two lines at the end
				// of the loop body.
				if (getModuleFeatureDepthFunctions().containsKey(moduleFeatureDepthComplexityKey)) {
					// The flag lookup is never null here because registration stores it under the
					// same key as the function; a function needing inputs is skipped when the
					// feature has no parameters.
					if (getFeatureExtractionNeedsInputs().get(moduleFeatureDepthComplexityKey) && diagFeatureInput.getParameters().size() == 0) {
						LOGGER.E().errorLog(Logger.T, "executing feature diagnosis: module={}, feature={}, given depth={}, given complexity={} requires inputs but not inputs given. Ignoring the request.", moduleName, featureName, depth, complexity);
						continue;
					}
					
					IDiagFeatureFunction func = getModuleFeatureDepthFunctions().get(moduleFeatureDepthComplexityKey);
					
					// A fresh output is made before the try so that, if the hook or the function
					// throws, there is still an object to carry the errors; on success it is
					// replaced by what the function returns.
					DiagFeatureOutputDTO featureOutputTemp = prepareFeatureOutputObject(moduleOutput, featureName.toString());
					
					DiagStateHolder featureState = getFeatureState(moduleName, featureName);

					// The same feature input object is reused for every pair and updated in place,
					// so after the loop it holds the last depth and complexity tried.
					diagFeatureInput.setDiagInput(input);
					diagFeatureInput.setTag(input.getTag());
					diagFeatureInput.setEngine(this);
					diagFeatureInput.setModuleName(moduleName);
					DiagStateHolder   modulestate = getModuleState(moduleName);
					diagFeatureInput.setModuleState(modulestate);
					diagFeatureInput.setFeatureName(featureName);
					diagFeatureInput.setFeatureState(featureState);

					diagFeatureInput.setDepth(d);
					diagFeatureInput.setComplexity(c);

					try {
						// The start hook sits inside the try, so its exceptions are reported like
						// function failures and the function is then not called.
						getFuncSupplier().featureStart(diagFeatureInput);

						featureOutputTemp = func.execute(diagFeatureInput);

					} catch (DiagException e) {
						LOGGER.E().errorLog(Logger.T, "executing feature diagnosis: module={}, feature={}, given depth={}, given complexity={} exception={}, param_errors={}", moduleName, featureName, depth, complexity, e.getMessage(), e.getParameterErrors());
						featureOutputTemp.setErrorParameters(e.getParameterErrors());
					} catch (Exception e) { // non DiagException
						LOGGER.E().errorLog(Logger.T, "General Exception while executing feature diagnosis: module={}, feature={}, given depth={}, given complexity={} exception={}", moduleName, featureName, depth, complexity, e.getMessage());
						
						featureOutputTemp.setErrorParameters(DiagUtility.getGeneralErrorList(e));
					}

					featureOutputTemp.calibrateErrors();

					// Copies module attributes onto the function's output while keeping the
					// parameter source it already holds.
					completeFeatureOutputObject(moduleOutput, featureOutputTemp, featureName.toString());
					
					// With parameters present, whatever input-driven value the function set is
					// kept.
					if (diagFeatureInput.getParameters().size() == 0) { 
						// Input drive is determined only by whether input was provided or not.
						featureOutputTemp.setIsInputDriven("false");
					}
					
					
					// An effectively final copy is needed because featureOutputTemp is reassigned
					// above and a lambda can only capture such variables.
					final DiagFeatureOutputDTO finalFeatureOutputTemp = featureOutputTemp;
					finalFeatureOutputTemp.getOutputParameters().forEach(p -> {
						copyFeatureAttributesToOutputParam(p, finalFeatureOutputTemp);
					});
					// Each pair overwrites the category, so the last pair run decides it;
					// parameters instead accumulate across pairs.
					featureOutput.setResultCategory(featureOutputTemp.getResultCategory());
					featureOutput.getOutputParameters().addAll(featureOutputTemp.getOutputParameters());

					// Read back from the input because the function may have replaced the holder,
					// so the finish hook and the store see the latest one.
					featureState = diagFeatureInput.getFeatureState();
					getFuncSupplier().featureFinish(moduleName, modulestate, featureName, featureState);

					storeFeatureState(moduleName, featureName, featureState);
					
					
				}
				// Runs for every pair, registered or not, so the feature appears in the module
				// output whenever both bounds are at least 1.
				featureOutput.endCapture();
				moduleOutput.getFeatureMap().put(featureName, featureOutput);
			}
			}
		LOGGER.I().infoLog(Logger.T, "Basic Engine execute feature={} end, Engine parameter source={}", featureName, this.getEngineDetails().getSource());
	}
	
	@Override
	public DiagOutputDTO execute(DiagInputDTO input) {
		
		LOGGER.I().infoLog(Logger.T, "Basic Engine execute start");
		DiagUtility.determineIfRunningInK8();
		// A null request becomes an empty one, so an output object with no modules is still
		// returned.
		input = input != null ? input : new DiagInputDTO();

		DiagOutputDTO output = prepareOutputObject(input);
		// Modules come from the request, not from the supported list; a requested module with
		// nothing registered yields a module output without results.
		Set<String> inputKeys = input.getModuleInputMap().keySet();
		Iterator<String> moduleIter = inputKeys.iterator();
		while (moduleIter.hasNext()) {
			String moduleName = moduleIter.next();
			LOGGER.I().infoLog(Logger.T, "Basic Engine execute start, moduleName={}", moduleName);

			DiagModuleOutputDTO moduleOutput = prepareModuleOutputObject(output, moduleName.toString());

			DiagModuleInputDTO moduleInput = input.getModuleInputMap().get(moduleName);

			moduleInput.setDiagInput(input);
			
			// The holder fetched here is the same object stored back after moduleFinish.
			DiagStateHolder modulestate = getModuleState(moduleName);

			getFuncSupplier().moduleStart(moduleInput);

			Set<String> featureKeys = moduleInput.getFeatureMap().keySet();
			Iterator<String> featureIter = featureKeys.iterator();
			while (featureIter.hasNext()) {
				String featureName = featureIter.next();
				LOGGER.I().infoLog(Logger.T, "Basic Engine execute feature start, moduleName={}, feature={}", moduleName, featureName);
				
				DiagFeatureInputDTO diagFeatureInput = moduleInput.getFeatureMap().get(featureName);

				executeFeature(input, moduleName, diagFeatureInput, featureName, moduleOutput);
				
				LOGGER.I().infoLog(Logger.T, "Basic Engine execute feature end, moduleName={}, feature={}", moduleName, featureName);
				
				// Runs the feature a second time with parameters cleared, then puts the original
				// parameter map back on the caller's input.
				if (BooleanUtils.toBoolean(diagFeatureInput.getProcessNoInputCase()) && diagFeatureInput.getParameters().size() != 0) {
					//rerun this feature with no input parameters.
					Map<String, String> existingParams = diagFeatureInput.getParameters();
					diagFeatureInput.setParameters(null);
					LOGGER.I().infoLog(Logger.T, "Basic Engine execute feature with no input params...start, moduleName={}, feature={}", moduleName, featureName);
					executeFeature(input, moduleName, diagFeatureInput, featureName, moduleOutput);
					LOGGER.I().infoLog(Logger.T, "Basic Engine execute feature with no input params...end, moduleName={}, feature={}", moduleName, featureName);
					diagFeatureInput.setParameters(existingParams);
				}
				
				}
			moduleOutput.endCapture();
			output.getModuleOutputMap().put(moduleName, moduleOutput);

			getFuncSupplier().moduleFinish(moduleInput);
			
			storeModuleState(moduleName, modulestate);
			
			LOGGER.I().infoLog(Logger.T, "Basic Engine execute end, moduleName={}", moduleName);
		}

		output.endCapture();
		LOGGER.I().infoLog(Logger.T, "Basic Engine execute end");
		return output;
	}


}
