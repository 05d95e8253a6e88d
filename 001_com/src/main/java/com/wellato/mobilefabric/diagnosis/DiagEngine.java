/*
 * Builds, at construction, a lookup of diagnosis feature functions from an IDiagFunctionSupplier,
 * falling back to DiagDefaultFunctionSupplier when none is given, and records what it registered
 * in a DiagEngineDetails for reporting. registerFunctions asks the supplier, for each module and
 * feature, for a function at each depth and complexity pair within the bounds DiagUtility gives.
 * It stores each function found in two maps that share one joined key: one holds the function and
 * the other its needs-inputs flag. Subclasses read those maps to run features and use the prepare
 * methods to build nested output objects that inherit attributes downward. They also keep
 * per-module and per-feature state holders that outlive a single run.
 */
package com.wellato.mobilefabric.diagnosis;

import com.wellato.mobilefabric.diagnosis.defaults.DiagDefaultFunctionSupplier;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.BooleanUtils;

/*
 * Registered functions are keyed by "module_feature_depth_complexity".
 */
abstract class DiagEngine extends DiagAttributes implements IDiagEngine {
	
	private static final Logger				LOGGER	= Logger.getLogger(DiagEngine.class);
	private IDiagFunctionSupplier			funcSupplier;
	private IDiagFunctionSupplier			defaultSupplier			= new DiagDefaultFunctionSupplier();
	private List<String>					supportedModules;
	private Map<String, IDiagFeatureFunction>	moduleFeatureFunctions;
	private Map<String, Boolean>			featureExtractionNeedsInputs;
	private Map<String, DiagStateHolder>				moduleStateMap;
	private Map<String, DiagStateHolder>				featureStateMap;
	private DiagEngineDetails				engineDetails			= new DiagEngineDetails();

	/**
	 * Called only from the constructor, after funcSupplier is non-null and its module list is
	 * known to be non-null; it creates both function maps anew, so each engine holds only the
	 * registrations of this one pass.
	 */
	private void registerFunctions() {
		
		String project = funcSupplier.getProjectName();
		
		LOGGER.I().infoLog(Logger.T, "registering diagnosis functions for project={}...start", project);
		setProjectName(funcSupplier.getProjectName());
		moduleFeatureFunctions = new HashMap<>();
		featureExtractionNeedsInputs = new HashMap<>();
		supportedModules = funcSupplier.getModulesSupported();
		for (String module : supportedModules) {
			
			LOGGER.D().debugLog(Logger.T, "registering diagnosis project={}, module={}...start", project, module);
			
			DiagEngineModuleDetails moduleDetails = new DiagEngineModuleDetails();
			moduleDetails.setModuleName(module);

			Map<String, Integer> featureDepthMap = funcSupplier.getFeatureDepthMapping(module);
			// A module without a depth mapping is skipped entirely, so no module details are added
			// for it and it never reaches engineDetails.
			if (featureDepthMap == null) {
				continue;
			}
			Set<String> featureSet = featureDepthMap.keySet();
			Iterator<String> featureSetIter = featureSet.iterator();
			while (featureSetIter.hasNext()) {
				String feature = featureSetIter.next();

				LOGGER.D().debugLog(Logger.T, "registering diagnosis project={}, module={}, feature={}...start", project, module, feature);
				
				// The supplier is consulted through DiagUtility for the depth and complexity
				// bounds to probe; the nested loops below ask for one function per pair, so depth
				// 3 and complexity 2 means six lookups.
				Integer depth = DiagUtility.getValidDepth(funcSupplier, module, feature);
				Integer complexity = DiagUtility.getValidComplexity(funcSupplier, module, feature);
				
				LOGGER.D().debugLog(Logger.T, "registering diagnosis module={}, feature={}, given depth={}, given complexity={}", module, feature, depth, complexity);

				// Both maxima start at 1, so a feature with no registered function is still
				// reported with depth 1 and complexity 1; with functions only at (1,1) and (2,2)
				// under bounds 3 and 2 they end as 2 and 2.
				int maxDepth = 1;
				int maxComplexity = 1;

				for (int d = 1; d <= depth; d++) {
					for (int c = 1; c <= complexity; c++) {
						IDiagFeatureFunction func = funcSupplier.getFeatureFunction(module, feature, d, c);
						// For module "net", feature "dns", d=2, c=1 this gives "net_dns_2_1", the
						// same key DiagEngineBasic rebuilds when it executes the feature.
						String moduleFeatureDepthComplexityKey = DiagUtility.joinBy("_", module.toString(), feature.toString(), "" + d, "" + c);
						if (func != null) {
							moduleFeatureFunctions.put(moduleFeatureDepthComplexityKey, func);

							// The flag is stored under the same key as the function, so any key
							// present in moduleFeatureFunctions also has a flag.
							boolean featureNeedsInputs = funcSupplier.getFeatureExtractionNeedsInputs(module, feature, d, c);
							featureExtractionNeedsInputs.put(moduleFeatureDepthComplexityKey, featureNeedsInputs);

							// BooleanUtils turns the flag into "true" or "false" for the
							// serialized feature details.
							DiagEngineFeatureDetails featureDetails = new DiagEngineFeatureDetails(feature, d, c, BooleanUtils.toStringTrueFalse(featureNeedsInputs));
							moduleDetails.addFeatureDetails(featureDetails);

							LOGGER.D().debugLog(Logger.T, "registering diagnosis project={}, module={}, feature={}, depth={}, complexity={}, needs inputs={}", project, module, feature, d, c, featureNeedsInputs);

							maxDepth = Math.max(maxDepth, d);
							maxComplexity = Math.max(maxComplexity, c);
						}
					}
				}
				
				moduleDetails.addFeatureMaxDepthMaxComplexity(feature, maxDepth, maxComplexity);
				
				LOGGER.D().debugLog(Logger.T, "registering diagnosis project={}, module={}, feature={}, effective depth={}, effective complexity={}", project, module, feature, depth, complexity);
				LOGGER.D().debugLog(Logger.T, "registering diagnosis project={}, module={},feature={}...end", project, module, feature);
			}
			
			engineDetails.addModuleDetails(moduleDetails);

			LOGGER.D().debugLog(Logger.T, "registering diagnosis project={}, module {}...end", project, module);
		}
		
		LOGGER.I().infoLog(Logger.T, "registering diagnosis functions for project={}...end", project);
	}

	protected DiagEngine(IDiagFunctionSupplier funcSupplier) {

		// Only null selects the default supplier; the identity check below then tells the two
		// cases apart for logging.
		this.funcSupplier = funcSupplier == null ? defaultSupplier : funcSupplier;
		if (this.funcSupplier == defaultSupplier) {
			LOGGER.D().debugLog(Logger.T, "Provided null supplier; using default function supplier.");
		}

		// State maps are created first so they exist for the whole engine lifetime, even when no
		// functions are registered, and persist between execute calls.
		featureStateMap = new HashMap<>();
		moduleStateMap = new HashMap<>();

		// Returning here leaves the function maps null, so their getters return null.
		if (this.funcSupplier.getModulesSupported() == null) {
			LOGGER.I().infoLog(Logger.T, "No supported modules. Not registering any functions.");
			return;
		}
		
		// Reached only when modules exist; otherwise the details keep the DEFAULT source set by
		// the DiagEngineDetails constructor.
		engineDetails.setSource(this.funcSupplier.getParametersSource());
		
		LOGGER.I().infoLog(Logger.T, "Engine parameter source={}", engineDetails.getSource());
		
		registerFunctions();
	}
	
	@Override
	public void validateBasicAuth(String authorizationHeader) throws Exception {
		DiagUtility.validateBasicAuth(authorizationHeader);
	}

	public IDiagFunctionSupplier getFuncSupplier() {
		return funcSupplier;
	}

	public List<String> getSupportedModules() {
		return supportedModules;
	}
	
	public Map<String, IDiagFeatureFunction> getModuleFeatureDepthFunctions() {
		return moduleFeatureFunctions;
	}

	public Map<String, Boolean> getFeatureExtractionNeedsInputs() {
		return featureExtractionNeedsInputs;
	}

	protected DiagOutputDTO prepareOutputObject(DiagInputDTO input) {

		DiagOutputDTO output = new DiagOutputDTO();
		// Capture is started before attributes are copied; DiagEngineBasic.execute ends it after
		// all modules are done.
		output.startCapture();
		copyDiagAttributes(output, input);
		// Request attributes come from the input and node details from DiagWhoAmI; module and
		// feature outputs copy from this object rather than from the input.
		copyNodeDetails(output, DiagWhoAmI.getWhoAmI());
		return output;

	}
	
	protected DiagModuleOutputDTO prepareModuleOutputObject(DiagAttributes output, String moduleName) {

		DiagModuleOutputDTO moduleOutput = new DiagModuleOutputDTO();
		moduleOutput.startCapture();
		copyDiagAttributes(moduleOutput, output);
		moduleOutput.setModuleName(moduleName);
		return moduleOutput;

	}

	protected DiagFeatureOutputDTO prepareFeatureOutputObject(DiagAttributes moduleOutput, String featureName) {

		DiagFeatureOutputDTO featureOutput = new DiagFeatureOutputDTO();
		featureOutput.startCapture();
		return completeFeatureOutputObject(moduleOutput, featureOutput, featureName);
	}
	
	protected DiagFeatureOutputDTO completeFeatureOutputObject(DiagAttributes moduleOutput, DiagFeatureOutputDTO featureOutput, String featureName) {
		
		// The parameter source is saved before the copy and put back afterwards, so the value the
		// feature output held beforehand is kept whatever copyDiagAttributes writes.
		DiagParameterSource paramSource = featureOutput.getParameterSource();
		copyDiagAttributes(featureOutput, moduleOutput);
		featureOutput.setParameterSource(paramSource);
		featureOutput.setFeatureName(featureName.toString());
		return featureOutput;
	}

	@Override
	public DiagOutputDTO execute(DiagInputDTO input) {

		// The base engine produces no output; DiagEngineBasic overrides this with the actual run.
		return null;
	}

	@Override
	public void storeFeatureState(String module, String feature, DiagStateHolder state) {
		// The key is module and feature joined by an underscore, e.g. "net_dns"; storing null
		// keeps the key, so getFeatureState then returns null rather than a fresh holder.
		String fqKey = DiagUtility.joinBy("_", module, feature);
		featureStateMap.put(fqKey, state);
	}

	@Override
	public DiagStateHolder getFeatureState(String module, String feature) {
		String fqKey = DiagUtility.joinBy("_", module, feature);
		// A missing entry is created and stored on first read, so the caller gets a holder that
		// later store calls and later runs share.
		if (!featureStateMap.containsKey(fqKey)) {
			featureStateMap.put(fqKey, new DiagStateHolder());
		}
		return featureStateMap.get(fqKey);
	}
	
	@Override
	public void storeModuleState(String module, DiagStateHolder state) {
		String fqKey = DiagUtility.joinBy("_", module);
		moduleStateMap.put(fqKey, state);
	}

	@Override
	public DiagStateHolder getModuleState(String module) {
		// The module name alone forms the key, in a map separate from feature state, so module and
		// feature entries never mix.
		String fqKey = DiagUtility.joinBy("_", module);
		if (!moduleStateMap.containsKey(fqKey)) {
			moduleStateMap.put(fqKey, new DiagStateHolder());
		}
		return moduleStateMap.get(fqKey);
	}

	@Override
	public DiagEngineDetails getEngineDetails() {
		return engineDetails;
	}

}
