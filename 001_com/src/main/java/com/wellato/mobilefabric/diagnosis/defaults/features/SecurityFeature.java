/*
 * Describes the security diagnosis feature as static data: seven FeatureParam entries, all typed
 * as strings and backed by SecurityFeatureUtility method references. It also sets a depth limit of
 * 2, a complexity limit of 3 and an empty recalibration-criteria list. The suppliers are only
 * referenced when the list is built, so keystore or certificate data is read only when a caller
 * invokes one. reconstructParams swaps in a newly built list, while lists already handed out by
 * getParameters keep the previous entries.
 */
package com.wellato.mobilefabric.diagnosis.defaults.features;

import com.wellato.mobilefabric.diagnosis.DiagParameterType;
import com.wellato.mobilefabric.diagnosis.defaults.DiagnosisRecalibrationCriteria;
import com.wellato.mobilefabric.diagnosis.defaults.FeatureParam;
import com.wellato.mobilefabric.diagnosis.defaults.features.utility.SecurityFeatureUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class SecurityFeature {

	private static final int MAX_DEPTH = 2;

	private static final int MAX_COMPLEXITY = 3;

	private static final String FEATURE_NAME = "security";

	private static List<FeatureParam> securityParameters = constructParams();

	private static final List<DiagnosisRecalibrationCriteria> CRITERIA = constructCriteria();

	/**
	 * Exact, case-sensitive comparison against the seven names: "security_keystore_type" gives
	 * true and "keystore_type" gives false. Blank input returns false before the loop.
	 */
	public static boolean isSupportedFeatureParam(String param) {

		if (StringUtils.isBlank(param)) {
			return false;
		}
		for (FeatureParam featureParam : securityParameters) {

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
		return securityParameters;
	}

	public static List<DiagnosisRecalibrationCriteria> getCriteria() {
		return CRITERIA;
	}

	public static void reconstructParams() {

		securityParameters = constructParams();
	}

	private static List<FeatureParam> constructParams() {

		// Certificate entries sit at depth 2 and keystore entries at depth 1.
		// security_all_certs_info and security_certs_expiring_in_month carry complexity 3, equal
		// to MAX_COMPLEXITY.
		FeatureParam security_all_certs_info = FeatureParam.create("security_all_certs_info", 2, 3, SecurityFeatureUtility::getAllCertificatesInfo, DiagParameterType.STRING);
		FeatureParam security_expired_certs = FeatureParam.create("security_expired_certs", 2, 2, SecurityFeatureUtility::getExpiredCerts, DiagParameterType.STRING);
		FeatureParam keystore_size = FeatureParam.create("security_keystore_size", 1, 1, SecurityFeatureUtility::getKeyStoreSize, DiagParameterType.STRING);
		FeatureParam keystore_provider = FeatureParam.create("security_keystore_provider", 1, 1, SecurityFeatureUtility::getKeyStoreProvider, DiagParameterType.STRING);
		FeatureParam keystore_type = FeatureParam.create("security_keystore_type", 1, 1, SecurityFeatureUtility::getKeyStoreType, DiagParameterType.STRING);
		FeatureParam security_certs_expiring_in_month = FeatureParam
			.create("security_certs_expiring_in_month", 2, 3, SecurityFeatureUtility::getCertsExpiringInMonth, DiagParameterType.STRING);
		FeatureParam security_cert_info = FeatureParam.create("security_cert_info", 2, 2, SecurityFeatureUtility::getSpecificCertInfo, DiagParameterType.STRING);

		// Arrays.asList keeps this order, which is the order lookups scan and callers iterate.
		return Arrays.asList(security_all_certs_info, security_expired_certs, keystore_size, keystore_provider, keystore_type, security_certs_expiring_in_month,
			security_cert_info);
	}

	private static List<DiagnosisRecalibrationCriteria> constructCriteria() {
		return new ArrayList<DiagnosisRecalibrationCriteria>();
	}

	private SecurityFeature() {

	}
}
