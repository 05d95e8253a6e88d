/*
 * Static registry of six default diagnosis feature classes, keyed by each class's
 * getFeatureName(). When the class loads, it builds five HashMaps. Two of them hold the same max
 * depths, one holds max complexities, and two hold separate sets of supplier instances: one typed
 * IDiagFeatureFunction for execution, the other DiagnosisFeatureFunctionSupplier for
 * recalibration, setup and cleanup. The getters return these live maps, so callers share them and
 * can change them, and lookups of an unregistered name return null.
 */
package com.wellato.mobilefabric.diagnosis.defaults;

import com.wellato.mobilefabric.diagnosis.IDiagFeatureFunction;
import com.wellato.mobilefabric.diagnosis.defaults.features.CacheFeature;
import com.wellato.mobilefabric.diagnosis.defaults.features.CpuRamFeature;
import com.wellato.mobilefabric.diagnosis.defaults.features.DatabaseFeature;
import com.wellato.mobilefabric.diagnosis.defaults.features.LogFeature;
import com.wellato.mobilefabric.diagnosis.defaults.features.SecurityFeature;
import com.wellato.mobilefabric.diagnosis.defaults.features.SystemVariablesFeature;
import com.wellato.mobilefabric.diagnosis.defaults.features.suppliers.CacheFeatureFunctionSupplier;
import com.wellato.mobilefabric.diagnosis.defaults.features.suppliers.CpuRamFeatureFunctionSupplier;
import com.wellato.mobilefabric.diagnosis.defaults.features.suppliers.DatabaseFeatureFunctionSupplier;
import com.wellato.mobilefabric.diagnosis.defaults.features.suppliers.DiagnosisFeatureFunctionSupplier;
import com.wellato.mobilefabric.diagnosis.defaults.features.suppliers.LogFeatureFunctionSupplier;
import com.wellato.mobilefabric.diagnosis.defaults.features.suppliers.SecurityFeatureFunctionSupplier;
import com.wellato.mobilefabric.diagnosis.defaults.features.suppliers.SystemVariablesFeatureFunctionSupplier;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds all the supported Diagnosis features
 *
 */
public final class DiagnosisFeatureRegistry {

	/**
	 * Static fields initialize in declaration order. No prepare method reads another field, so the
	 * order does not matter now; a prepare method that read a field declared after its own would
	 * see null.
	 */
	private static Map<String, Integer> featureRegistry = prepareSupportedFeatures();
	/**
	 * These supplier instances are separate from those in criteriaExecutors; both read the
	 * features' shared parameters, so recalibrated depths there reach these too.
	 */
	private static Map<String, IDiagFeatureFunction> featureFunctionRegistry = prepareFeatureFunctionsSuppliers();
	/**
	 * The executors whose parameters performRecalibration changes and whose hooks
	 * DiagDefaultFunctionSupplier calls.
	 */
	private static Map<String, DiagnosisFeatureFunctionSupplier> criteriaExecutors = prepareCriteriaExecutors();
	/**
	 * Same contents as featureRegistry, but a separate map, so changing one leaves the other as it
	 * is.
	 */
	private static Map<String, Integer> featureDepthMapping = prepareFeatureDepthMapping();
	private static Map<String, Integer> featureComplexityMapping = prepareFeatureComplexityMapping();

	public static Map<String, Integer> getDepthMapping() {
		// Returns the live map and not a copy.
		return featureDepthMapping;
	}

	public static Map<String, Integer> getComplexityMapping() {
		return featureComplexityMapping;
	}

	public static Map<String, Integer> getRegisteredFeatures() {
		return featureRegistry;
	}

	public static Map<String, DiagnosisFeatureFunctionSupplier> getMiddlewareFeatureFunctions() {
		return criteriaExecutors;
	}

	public static DiagnosisFeatureFunctionSupplier getFeatureFunction(String feature) {
		// Returns null for an unregistered feature; callers such as performRecalibration check for
		// this.
		return criteriaExecutors.get(feature);
	}

	public static IDiagFeatureFunction getSupplierForFeature(String feature) {
		// Returns null for an unregistered feature, and
		// DiagDefaultFunctionSupplier.getFeatureFunction turns that into a NullPointerException.
		return featureFunctionRegistry.get(feature);
	}

	/**
	 * A new feature must be added to all five prepare methods, or one map returns null where the
	 * others succeed.
	 */
	private static Map<String, Integer> prepareSupportedFeatures() {
		Map<String, Integer> features = new HashMap<>();
		// HashMap, so iteration order over features is unspecified, whatever the insertion order.
		features.put(CpuRamFeature.getFeatureName(), CpuRamFeature.getMaxDepth());
		features.put(DatabaseFeature.getFeatureName(), DatabaseFeature.getMaxDepth());
		features.put(LogFeature.getFeatureName(), LogFeature.getMaxDepth());
		features.put(SecurityFeature.getFeatureName(), SecurityFeature.getMaxDepth());
		features.put(SystemVariablesFeature.getFeatureName(), SystemVariablesFeature.getMaxDepth());
		features.put(CacheFeature.getFeatureName(), CacheFeature.getMaxDepth());
		return features;
	}

	private static Map<String, IDiagFeatureFunction> prepareFeatureFunctionsSuppliers() {
		Map<String, IDiagFeatureFunction> suppliers = new HashMap<>();
		suppliers.put(CpuRamFeature.getFeatureName(), new CpuRamFeatureFunctionSupplier());
		suppliers.put(DatabaseFeature.getFeatureName(), new DatabaseFeatureFunctionSupplier());
		suppliers.put(LogFeature.getFeatureName(), new LogFeatureFunctionSupplier());
		suppliers.put(SecurityFeature.getFeatureName(), new SecurityFeatureFunctionSupplier());
		suppliers.put(SystemVariablesFeature.getFeatureName(), new SystemVariablesFeatureFunctionSupplier());
		suppliers.put(CacheFeature.getFeatureName(), new CacheFeatureFunctionSupplier());
		return suppliers;
	}

	private static Map<String, DiagnosisFeatureFunctionSupplier> prepareCriteriaExecutors() {
		Map<String, DiagnosisFeatureFunctionSupplier> criteriaExec = new HashMap<>();
		// Because each class is stored both here and as an IDiagFeatureFunction, every supplier
		// class must implement both types for this to compile.
		criteriaExec.put(CpuRamFeature.getFeatureName(), new CpuRamFeatureFunctionSupplier());
		criteriaExec.put(DatabaseFeature.getFeatureName(), new DatabaseFeatureFunctionSupplier());
		criteriaExec.put(LogFeature.getFeatureName(), new LogFeatureFunctionSupplier());
		criteriaExec.put(SecurityFeature.getFeatureName(), new SecurityFeatureFunctionSupplier());
		criteriaExec.put(SystemVariablesFeature.getFeatureName(), new SystemVariablesFeatureFunctionSupplier());
		criteriaExec.put(CacheFeature.getFeatureName(), new CacheFeatureFunctionSupplier());
		return criteriaExec;
	}

	private static Map<String, Integer> prepareFeatureDepthMapping() {
		Map<String, Integer> depthMapping = new HashMap<>();
		depthMapping.put(CpuRamFeature.getFeatureName(), CpuRamFeature.getMaxDepth());
		depthMapping.put(LogFeature.getFeatureName(), LogFeature.getMaxDepth());
		depthMapping.put(DatabaseFeature.getFeatureName(), DatabaseFeature.getMaxDepth());
		depthMapping.put(SecurityFeature.getFeatureName(), SecurityFeature.getMaxDepth());
		depthMapping.put(SystemVariablesFeature.getFeatureName(), SystemVariablesFeature.getMaxDepth());
		depthMapping.put(CacheFeature.getFeatureName(), CacheFeature.getMaxDepth());
		return depthMapping;
	}

	private static Map<String, Integer> prepareFeatureComplexityMapping() {
		Map<String, Integer> complexityMapping = new HashMap<>();
		// Complexity limits come from getMaxComplexity; the depth maps use getMaxDepth.
		complexityMapping.put(CpuRamFeature.getFeatureName(), CpuRamFeature.getMaxComplexity());
		complexityMapping.put(LogFeature.getFeatureName(), LogFeature.getMaxComplexity());
		complexityMapping.put(DatabaseFeature.getFeatureName(), DatabaseFeature.getMaxComplexity());
		complexityMapping.put(SecurityFeature.getFeatureName(), SecurityFeature.getMaxComplexity());
		complexityMapping.put(SystemVariablesFeature.getFeatureName(), SystemVariablesFeature.getMaxComplexity());
		complexityMapping.put(CacheFeature.getFeatureName(), CacheFeature.getMaxComplexity());
		return complexityMapping;
	}

	private DiagnosisFeatureRegistry() {
	}
}
