/*
 * Describes the logging diagnosis feature as static data: four FeatureParam entries named with the
 * "logs_" prefix, each reading logger configuration through a LogFeatureUtility method reference.
 * It also sets a depth limit of 2, a complexity limit of 2 and an empty recalibration-criteria
 * list. Name lookups scan whichever list reconstructParams last built.
 */
package com.wellato.mobilefabric.diagnosis.defaults.features;

import com.wellato.mobilefabric.diagnosis.DiagParameterType;
import com.wellato.mobilefabric.diagnosis.defaults.DiagnosisRecalibrationCriteria;
import com.wellato.mobilefabric.diagnosis.defaults.FeatureParam;
import com.wellato.mobilefabric.diagnosis.defaults.features.utility.LogFeatureUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class LogFeature {

	private static final int MAX_DEPTH = 2;

	private static final int MAX_COMPLEXITY = 2;

	public static final String FEATURE_NAME = "logs";

	private static List<FeatureParam> logParameters = constructParams();

	private static final List<DiagnosisRecalibrationCriteria> CRITERIA = constructCriteria();

	/**
	 * Returns true only for one of the four exact names, such as "logs_root_logger_level". Blank
	 * input, including null, returns false at once.
	 */
	public static boolean isSupportedFeatureParam(String param) {

		if (StringUtils.isBlank(param)) {
			return false;
		}
		for (FeatureParam featureParam : logParameters) {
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
		return logParameters;
	}

	public static List<DiagnosisRecalibrationCriteria> getCriteria() {
		return CRITERIA;
	}

	public static void reconstructParams() {
		logParameters = constructParams();
	}

	private static List<FeatureParam> constructParams() {

		// Only the root logger level is at depth 1; the appenders, configuration path and custom
		// logger levels are at depth 2. The appenders and custom levels carry complexity 2, and
		// all four entries report their values as strings.
		FeatureParam root_logger_level = FeatureParam.create("logs_root_logger_level", 1, 1, LogFeatureUtility::getRootLoggerLevel, DiagParameterType.STRING);
		FeatureParam root_logger_appender = FeatureParam.create("logs_root_logger_appender", 2, 2, LogFeatureUtility::getRootLoggerAppenders, DiagParameterType.STRING);
		FeatureParam config_source_path = FeatureParam.create("logs_config_source_path", 2, 1, LogFeatureUtility::getConfigPath, DiagParameterType.STRING);
		FeatureParam customer_logger_info = FeatureParam.create("logs_customer_logger_info", 2, 2, LogFeatureUtility::getCustomLoggerLevels, DiagParameterType.STRING);
		return Arrays.asList(root_logger_level, root_logger_appender, config_source_path, customer_logger_info);
	}

	/**
	 * Returns a new empty ArrayList, so the feature starts with no recalibration rules.
	 */
	private static List<DiagnosisRecalibrationCriteria> constructCriteria() {
		return new ArrayList<DiagnosisRecalibrationCriteria>();
	}

	private LogFeature() {

	}
}
