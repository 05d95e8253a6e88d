/*
 * Describes a diagnosis feature that reports JVM and user environment values as eight
 * FeatureParams. Each one pairs a prefixed name with a SystemVariablesFeatureUtility getter and a
 * value type. All state is static. The parameter list is built at class load and can be swapped by
 * reconstructParams, while the recalibration criteria list is built once and never replaced.
 */
package com.wellato.mobilefabric.diagnosis.defaults.features;

import com.wellato.mobilefabric.diagnosis.DiagParameterType;
import com.wellato.mobilefabric.diagnosis.defaults.DiagnosisRecalibrationCriteria;
import com.wellato.mobilefabric.diagnosis.defaults.FeatureParam;
import com.wellato.mobilefabric.diagnosis.defaults.features.utility.SystemVariablesFeatureUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Feature to collect System/Environment details.
 *
 *
 */
public final class SystemVariablesFeature {

	/**
	 * Both limits are returned unchanged by getMaxDepth and getMaxComplexity, and nothing in this
	 * class checks a requested depth or complexity against them.
	 */
	private static final int MAX_DEPTH = 2;
	private static final int MAX_COMPLEXITY = 4;
	public static final String FEATURE_NAME = "sys_vars_details";

	/**
	 * Not final, so reconstructParams can swap in a fresh list; callers that kept the old
	 * reference still see the old one. Building it here works because FEATURE_NAME is a
	 * compile-time constant, so it is already set whatever the field order.
	 */
	private static List<FeatureParam> sysVarAsParameters = constructParams();
	/**
	 * getCriteria and getCriteriaForRecalibration hand out this same mutable empty list, so an
	 * element added through one is seen through both.
	 */
	private static final List<DiagnosisRecalibrationCriteria> CRITERIA = constructCriteria();

	/**
	 * Utility to check whether feature param with given name is supported by
	 * {@link SystemVariablesFeature}.
	 * 
	 * @param param
	 *            Name of the param
	 * @return true, if feature param is supported.
	 */
	public static boolean isSupportedFeatureParam(String param) {
		// Null, empty and whitespace-only names are rejected before the scan.
		if (StringUtils.isBlank(param)) {
			return false;
		}

		// This is a linear, case-sensitive, exact match against the full prefixed names.
		// "sys_vars_details_java_home" returns true, while "java_home" or
		// "SYS_VARS_DETAILS_JAVA_HOME" returns false.
		for (FeatureParam featureParam : sysVarAsParameters) {
			if (StringUtils.equals(param, featureParam.getParamName())) {
				return true;
			}
		}

		return false;
	}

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
		return sysVarAsParameters;
	}

	public static List<DiagnosisRecalibrationCriteria> getCriteria() {
		return CRITERIA;
	}

	public static void reconstructParams() {
		sysVarAsParameters = constructParams();
	}

	private static List<FeatureParam> constructParams() {
		FeatureParam user_home = FeatureParam.create(FEATURE_NAME + "_user_home", 1, 1,
				SystemVariablesFeatureUtility::getUserHomeDir, DiagParameterType.STRING);

		FeatureParam java_available_processors = FeatureParam.create(FEATURE_NAME + "_java_available_processors", 1, 1,
				SystemVariablesFeatureUtility::getAvailableProcessorsForJava, DiagParameterType.INTEGER);

		FeatureParam java_vm_name = FeatureParam.create(FEATURE_NAME + "_java_vm_name", 1, 1,
				SystemVariablesFeatureUtility::getVMName, DiagParameterType.STRING);

		FeatureParam java_vm_vendor = FeatureParam.create(FEATURE_NAME + "_java_vm_vendor", 1, 1,
				SystemVariablesFeatureUtility::getVMVendor, DiagParameterType.STRING);

		FeatureParam java_vm_version = FeatureParam.create(FEATURE_NAME + "_java_vm_version", 1, 1,
				SystemVariablesFeatureUtility::getVMVersion, DiagParameterType.STRING);

		FeatureParam java_bootstrap_classpath = FeatureParam.create(FEATURE_NAME + "_java_bootstrap_classpath", 1, 1,
				SystemVariablesFeatureUtility::getBootstrapClasspath, DiagParameterType.STRING);

		FeatureParam java_classpath = FeatureParam.create(FEATURE_NAME + "_java_classpath", 1, 1,
				SystemVariablesFeatureUtility::getClasspath, DiagParameterType.STRING);

		FeatureParam java_home = FeatureParam.create(FEATURE_NAME + "_java_home", 1, 1,
				SystemVariablesFeatureUtility::getJavaHome, DiagParameterType.STRING);

		// List order differs from declaration order, since vm_version comes before vm_vendor.
		// Arrays.asList gives a fixed-size list, so callers of getParameters can replace elements,
		// but add or remove throws UnsupportedOperationException.
		return Arrays.asList(user_home, java_available_processors, java_vm_name, java_vm_version, java_vm_vendor,
				java_bootstrap_classpath, java_classpath, java_home);
	}

	private static List<DiagnosisRecalibrationCriteria> constructCriteria() {
		return new ArrayList<>();
	}

	private SystemVariablesFeature() {

	}

}
