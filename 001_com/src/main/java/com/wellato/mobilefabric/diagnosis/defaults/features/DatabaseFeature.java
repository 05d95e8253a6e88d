/*
 * Describes the database diagnosis feature as static data: five FeatureParam entries backed by
 * DatabaseFeatureUtility method references, a depth limit of 3, a complexity limit of 2 and an
 * empty recalibration-criteria list. The list is built at class initialisation, scanned by name in
 * isSupportedFeatureParam, handed out by getParameters and rebuilt by reconstructParams.
 */
package com.wellato.mobilefabric.diagnosis.defaults.features;

import com.wellato.mobilefabric.diagnosis.DiagParameterType;
import com.wellato.mobilefabric.diagnosis.defaults.DiagnosisRecalibrationCriteria;
import com.wellato.mobilefabric.diagnosis.defaults.FeatureParam;
import com.wellato.mobilefabric.diagnosis.defaults.features.utility.DatabaseFeatureUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class DatabaseFeature {
	
	private static final int MAX_DEPTH = 3; 
	
	private static final int MAX_COMPLEXITY = 2;
	
	private static final String FEATURE_NAME = "db";
	
	private static List<FeatureParam> dbParameters = constructParams();
	
	private static final List<DiagnosisRecalibrationCriteria> CRITERIA = constructCriteria();

	/**
	 * Exact, case-sensitive match on the full name: "db_version" gives true and "version" gives
	 * false. Null, empty or whitespace-only input is rejected before the scan.
	 */
	public static boolean isSupportedFeatureParam(String param) {
	    
	    if (StringUtils.isBlank(param)) {
		return false;
	    }
	    for (FeatureParam featureParam : dbParameters) {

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
		return dbParameters;
	}

	public static List<DiagnosisRecalibrationCriteria> getCriteria() {
		return CRITERIA;
	}
	
    /**
     * Replaces only the list reference with new entries; the limits and the criteria list stay as
     * they are.
     */
    public static void reconstructParams() {
    	dbParameters = constructParams();
        }
	private static List<FeatureParam> constructParams() {
		
		// Depth grows with detail: connectivity sits at 1, type at 2, and version plus both
		// connection counts at 3, which equals MAX_DEPTH. The two connection counts are the only
		// entries with complexity 2.
		FeatureParam db_connectivity = FeatureParam.create("db_connectivity",  1,1,DatabaseFeatureUtility::isDBAccessible, DiagParameterType.BOOLEAN);
		FeatureParam db_type = FeatureParam.create("db_type", 2,1,DatabaseFeatureUtility::getDBType, DiagParameterType.STRING);
		FeatureParam db_version = FeatureParam.create("db_version",  3,1,DatabaseFeatureUtility::getDBVersion, DiagParameterType.STRING);
		FeatureParam db_max_connections = FeatureParam.create("db_max_connections", 3,2,DatabaseFeatureUtility::getMaxConnections,  DiagParameterType.INTEGER);
		FeatureParam db_current_connections = FeatureParam.create("db_current_connections", 3,2,DatabaseFeatureUtility::getCurrentConnections, DiagParameterType.INTEGER);
		return Arrays.asList(db_connectivity,db_type,db_version,db_max_connections,db_current_connections);
	}
	
	private static List<DiagnosisRecalibrationCriteria> constructCriteria() {
		return new ArrayList<DiagnosisRecalibrationCriteria>();
	}
	
	private DatabaseFeature() {
		
	}
}
