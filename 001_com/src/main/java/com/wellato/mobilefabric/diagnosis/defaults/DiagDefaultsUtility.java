/*
 * Helpers for the default diagnosis features. probeDataForFeature calls the supplier of each
 * FeatureParam whose depth and complexity both match and wraps each value in a DiagParameterDTO,
 * adding an error DTO when the supplier returned an Exception. performRecalibration changes
 * parameter depths on a registry executor when an input parameter equals a criterion's value. Two
 * Jackson helpers convert between JSON and the DTOs, logging and returning a default on failure.
 */
package com.wellato.mobilefabric.diagnosis.defaults;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellato.mobilefabric.diagnosis.DiagErrorCodes;
import com.wellato.mobilefabric.diagnosis.DiagInputDTO;
import com.wellato.mobilefabric.diagnosis.DiagOutputDTO;
import com.wellato.mobilefabric.diagnosis.DiagParameterDTO;
import com.wellato.mobilefabric.diagnosis.DiagParameterErrorDTO;
import com.wellato.mobilefabric.diagnosis.DiagParameterMetadataDTO;
import com.wellato.mobilefabric.diagnosis.defaults.features.suppliers.DiagnosisFeatureFunctionSupplier;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;

/**
 * Utility class for the default implementations of Diagnosis Provider
 *
 */
public final class DiagDefaultsUtility {

	private static final Logger LOGGER = DiagnosisLogger.getInstance();
	/**
	 * Default-configured Jackson mapper shared by both JSON helpers.
	 */
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	public static void constructParamObject(FeatureParam featureParam, Object value, DiagParameterDTO param,
			String featureName, Map<String, String> context) {
		// Null becomes an empty string so it takes the String path. A value that is neither a
		// String nor an Exception fills nothing, and the DTO stays as created.
		if (value == null) {
			value = "";
		}
		if (value instanceof String) {
			constructParamObject(featureParam, (String) value, param, featureName, context);
		} else if (value instanceof Exception) {
			// For an Exception, the parameter value is recorded as an empty string and the
			// exception's message goes into the error DTO.
			constructParamObject(featureParam, "", param, featureName, (Exception) value, context);
		}
	}

	public static List<DiagParameterDTO> probeDataForFeature(List<FeatureParam> parameters, String featureName, int depth, int complexity, Map<String, String> context) {
		List<DiagParameterDTO> featureParameters = new ArrayList<>();
		for (FeatureParam param : parameters) {
			// Both values must match exactly. For example, with depth 2 and complexity 1, a
			// parameter at depth 2 and complexity 1 is probed, while one at depth 3 or complexity
			// 2 is skipped. An empty result list is possible.
			if (param.getParamDepth() == depth && param.getParamComplexity() == complexity) {
				LOGGER.D().debugLog(Logger.T, "Probing the param:{} at depth:{}", param.getParamName(), depth);
				DiagParameterDTO outputParam = new DiagParameterDTO();
				// If the supplier throws rather than returning an Exception, the throw leaves this
				// method and the parameters already collected are lost.
				Object value = param.getParamSupplier().get();
				constructParamObject(param, value, outputParam, featureName, context);
				featureParameters.add(outputParam);
			}
		}
		return featureParameters;
	}

	public static DiagInputDTO parseJSONToDiagDTO(String json) {
		// On a JsonProcessingException, the caller gets an empty DiagInputDTO instead of null.
		DiagInputDTO output = new DiagInputDTO();
		try {
			output = OBJECT_MAPPER.readValue(json, DiagInputDTO.class);
		} catch (JsonProcessingException e) {
			LOGGER.E().errorLog(Logger.T, "{}", e);
		}
		return output;
	}

	public static String parseDiagDTOToJson(DiagOutputDTO outputDTO) {
		// On a JsonProcessingException, the caller gets an empty string.
		String json = "";
		try {
			json = OBJECT_MAPPER.writeValueAsString(outputDTO);
		} catch (JsonProcessingException e) {
			LOGGER.E().errorLog(Logger.T, "{}", e);
		}
		return json;
	}

	/**
	 * Example: a criterion with paramToConsider "mode", paramValue "full", paramToChange "x" and
	 * newDepth 3, applied to inputs {"mode":"full"}, sets every parameter named "x" to depth 3.
	 * Inputs without "mode", or with another value, change nothing. Unknown features do nothing.
	 */
	public static void performRecalibration(String feature, Map<String, String> inputParams) {
		DiagnosisFeatureFunctionSupplier executor = DiagnosisFeatureRegistry.getFeatureFunction(feature);
		if (Objects.nonNull(executor)) {
			List<DiagnosisRecalibrationCriteria> criteria = executor.getCriteriaForRecalibration();
			for (DiagnosisRecalibrationCriteria criterion : criteria) {
				String paramToConsider = criterion.getParamToConsider();
				String paramValue = criterion.getParamValue();
				int newDepth = criterion.getNewDepth();
				if (inputParams.containsKey(paramToConsider)) {
					String value = inputParams.get(paramToConsider);
					// StringUtils.equals treats two nulls as equal, so a null paramValue matches a
					// key that is present with a null value.
					if (StringUtils.equals(paramValue, value)) {
						// Every parameter with the matching name is changed, not only the first.
						for (int i = 0; i < executor.getParameters().size(); i++) {
							if (executor.getParameters().get(i).getParamName().equals(criterion.getParamToChange())) {
								executor.getParameters().get(i).setParamDepth(newDepth);
							}
						}
					}
				}
			}
		}
	}

	private static void constructParamObject(FeatureParam featureParam, String value, DiagParameterDTO param,
			String featureName, Map<String, String> context) {
		param.setFeatureName(featureName);
		// The module name is always the literal "MODULE", whatever module is running.
		param.setModuleName("MODULE");
		param.setParameterName(featureParam.getParamName());
		param.setParameterType(featureParam.getParamType());
		DiagParameterMetadataDTO metadata = new DiagParameterMetadataDTO();
		metadata.setParamMetadata(context);
		param.setParameterMetadata(metadata);
		param.setParameterValue(value);
	}

	private static void constructParamObject(FeatureParam featureParam, String value, DiagParameterDTO param,
			String featureName, Exception e, Map<String, String> context) {
		constructParamObject(featureParam, value, param, featureName, context);
		// The code is always UNKNOWN_ERROR, and the description is the exception's message, which
		// can be null.
		DiagParameterErrorDTO error = new DiagParameterErrorDTO(DiagErrorCodes.UNKNOWN_ERROR, null);
		error.setFeatureName(featureName);
		error.setModuleName("MODULE");
		error.setParameterErrorDescription(e.getMessage());
		param.setParameterError(error);
	}

	private DiagDefaultsUtility() {
	}

}
