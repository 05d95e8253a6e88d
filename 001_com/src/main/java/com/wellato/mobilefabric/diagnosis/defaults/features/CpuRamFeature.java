/*
 * Describes the CPU, memory, thread and class-loading diagnosis feature as static data: fourteen
 * FeatureParam entries whose values come from CpuRamFeatureUtility method references. It also sets
 * a depth limit of 2, a complexity limit of 4 and an empty recalibration-criteria list. Every
 * entry name carries the "cpu_details_" prefix that FEATURE_NAME holds, and lookups compare
 * against the full prefixed name. Entries are built once at class initialisation and again each
 * time reconstructParams runs.
 */
package com.wellato.mobilefabric.diagnosis.defaults.features;

import com.wellato.mobilefabric.diagnosis.DiagParameterType;
import com.wellato.mobilefabric.diagnosis.defaults.DiagnosisRecalibrationCriteria;
import com.wellato.mobilefabric.diagnosis.defaults.FeatureParam;
import com.wellato.mobilefabric.diagnosis.defaults.features.utility.CpuRamFeatureUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class CpuRamFeature {

	private static final int MAX_DEPTH = 2;

	private static final int MAX_COMPLEXITY = 4;


	/**
	 * Public here, so callers can read it directly as well as through getFeatureName.
	 */
	public static final String FEATURE_NAME = "cpu_details";

	/**
	 * Declared before CRITERIA, so static initialisation builds the parameter list first. Building
	 * it only stores method references and reads no system values.
	 */
	private static List<FeatureParam> cpuParameters = constructParams();

	private static final List<DiagnosisRecalibrationCriteria> CRITERIA = constructCriteria();

	/**
	 * Full names are required: "cpu_details_usage" matches, while "usage" or "cpu_usage" returns
	 * false. Blank input returns false without scanning.
	 */
	public static boolean isSupportedFeatureParam(String param) {

		if (StringUtils.isBlank(param)) {
			return false;
		}
		for (FeatureParam featureParam : cpuParameters) {

			if (StringUtils.equals(param, featureParam.getParamName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the same list object as getCriteria. It is an ArrayList, so entries a caller adds
	 * become visible through both getters.
	 */
	public static List<DiagnosisRecalibrationCriteria> getCriteriaForRecalibration() {
		return CRITERIA;
	}

	public static int getMaxDepth() {
		return MAX_DEPTH;
	}

	public static int getMaxComplexity() {
		return MAX_COMPLEXITY;
	}

	public static String getFeatureName() {
		return FEATURE_NAME;
	}

	public static List<FeatureParam> getParameters() {
		return cpuParameters;
	}

	public static List<DiagnosisRecalibrationCriteria> getCriteria() {
		return CRITERIA;
	}

	/**
	 * Builds new FeatureParam objects with the depths and complexities listed below, so any depth
	 * or complexity changed through setters on the old entries is dropped. Lists previously
	 * returned by getParameters still hold the old objects.
	 */
	public static void reconstructParams() {
		cpuParameters = constructParams();
	}
	private static List<FeatureParam> constructParams() {

		FeatureParam cpu_usage = FeatureParam.create("cpu_details_usage", 1,1,CpuRamFeatureUtility::getCpuUsage, DiagParameterType.DOUBLE);
		FeatureParam ram_usage = FeatureParam.create("cpu_details_ram_usage", 1,1,CpuRamFeatureUtility::getRamUsage, DiagParameterType.LONG);
		FeatureParam cpu_model = FeatureParam.create("cpu_details_model", 1,1,CpuRamFeatureUtility::getCpuModel, DiagParameterType.STRING);
		FeatureParam ram_size = FeatureParam.create("cpu_details_ram_size", 1,1,CpuRamFeatureUtility::getRamSize, DiagParameterType.LONG);
		FeatureParam os_version = FeatureParam.create("cpu_details_os_version",  1,1,CpuRamFeatureUtility::getOSVersion, DiagParameterType.STRING);
		FeatureParam cpu_uptime = FeatureParam.create("cpu_details_uptime",  1,1,CpuRamFeatureUtility::getCpuUpTime, DiagParameterType.LONG);
		FeatureParam java_heap_usage = FeatureParam.create("cpu_details_java_heap_usage", 1,1,CpuRamFeatureUtility::getJavaHeapUsage, DiagParameterType.LONG);
		FeatureParam java_heap_max = FeatureParam.create("cpu_details_java_heap_max",1,1,CpuRamFeatureUtility::getMaxJavaHeap, DiagParameterType.LONG);
		FeatureParam java_nonheap_usage = FeatureParam.create("cpu_details_java_nonheap_usage",1,1,CpuRamFeatureUtility::getJavaNonHeapUsage, DiagParameterType.LONG);
		FeatureParam java_nonheap_max = FeatureParam.create("cpu_details_java_nonheap_max",1,1,CpuRamFeatureUtility::getJavaMaxNonHeap, DiagParameterType.LONG);
		// The two thread-count parameters use complexity 2, and the per-state breakdown is the
		// only entry at depth 2, with complexity 3. Every other entry here is depth 1, complexity
		// 1.
		FeatureParam thread_count = FeatureParam.create("cpu_details_thread_count",1,2,CpuRamFeatureUtility::getThreadCount, DiagParameterType.INTEGER);
		FeatureParam java_peak_thread_count_reached = FeatureParam.create("cpu_details_java_peak_thread_count_reached",1,2,CpuRamFeatureUtility::getPeakThreadCount, DiagParameterType.INTEGER);
		FeatureParam java_thread_count_by_state = FeatureParam.create("cpu_details_java_thread_count_by_state",2,3,CpuRamFeatureUtility::getThreadCountByState, DiagParameterType.STRING);
		FeatureParam java_classes_load_count = FeatureParam.create("cpu_details_classes_load_count", 1,1,CpuRamFeatureUtility::getLoadedClassesCount, DiagParameterType.INTEGER);
		return Arrays.asList(cpu_usage,ram_usage,cpu_model,ram_size,os_version,cpu_uptime,java_heap_usage,java_heap_max,java_nonheap_usage,java_nonheap_max,thread_count,java_peak_thread_count_reached,java_thread_count_by_state,java_classes_load_count);
	}

	private static List<DiagnosisRecalibrationCriteria> constructCriteria() {
		return new ArrayList<DiagnosisRecalibrationCriteria>();
	}

	private CpuRamFeature() {

	}
}
