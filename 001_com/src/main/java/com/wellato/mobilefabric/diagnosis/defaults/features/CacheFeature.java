/*
 * Describes the cache diagnosis feature as static data: eight FeatureParam entries, each pairing a
 * "cache_"-prefixed name with a depth, a complexity, a value type and a method reference into
 * CacheFeatureUtility. It also holds feature-wide depth and complexity limits and an empty
 * recalibration-criteria list. Building the list only stores the method references; the cache is
 * queried later, when a caller invokes a parameter's supplier. Lookups by name scan the current
 * list, which reconstructParams can replace with freshly built entries.
 */
package com.wellato.mobilefabric.diagnosis.defaults.features;

import com.wellato.mobilefabric.diagnosis.DiagParameterType;
import com.wellato.mobilefabric.diagnosis.defaults.DiagnosisRecalibrationCriteria;
import com.wellato.mobilefabric.diagnosis.defaults.FeatureParam;
import com.wellato.mobilefabric.diagnosis.defaults.features.utility.CacheFeatureUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CacheFeature {
	
	private static final int MAX_DEPTH = 4; 
	
	private static final int MAX_COMPLEXITY = 4;
	
	private static final String FEATURE_NAME = "cache";
	
	/**
	 * Not final so reconstructParams can replace it. Arrays.asList gives a fixed-size list, so set
	 * works but add or remove throws UnsupportedOperationException.
	 */
	private static List<FeatureParam> parameters = constructParams();
	
	private static final List<DiagnosisRecalibrationCriteria> CRITERIA = constructCriteria();

	/**
	 * An instance method, unlike the static lookups here; the class declares no constructor, so
	 * callers use the default public one. Matching is exact and case-sensitive: "cache_size" gives
	 * true and "CACHE_SIZE" gives false. Null or whitespace-only input returns false before the
	 * scan.
	 */
	public boolean isSupportedFeatureParam(String param) {
	    
	    if (StringUtils.isBlank(param)) {
		return false;
	    }
	    for (FeatureParam featureParam : parameters) {

		if (StringUtils.equals(param, featureParam.getParamName())) {
		    return true;
		}
	    }
	    return false;
	}
	
	/**
	 * Returns the first entry whose name matches, or null when none does, including for a null
	 * name. The returned object is the one held in the list, so setters called on it change what
	 * later lookups see until reconstructParams runs.
	 */
	public static FeatureParam getFeatureParam(String paramName) {
	
		for(FeatureParam param:parameters) {
			
			if(StringUtils.equals(param.getParamName(), paramName)) {
				return param;
			}
		}
		return null;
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
		return parameters;
	}

	public static List<DiagnosisRecalibrationCriteria> getCriteria() {
		return CRITERIA;
	}
	
    public static void reconstructParams() {
    	parameters = constructParams();
        }
	
	private static List<FeatureParam> constructParams() {
		
		FeatureParam cache_type = FeatureParam.create("cache_type",  1,1,CacheFeatureUtility::getType, DiagParameterType.STRING);
		FeatureParam cache_total_keys = FeatureParam.create("cache_total_keys",  3,1,CacheFeatureUtility::getTotalKeys, DiagParameterType.LONG);
		FeatureParam cache_put_latency = FeatureParam.create("cache_put_latency",  2,1,CacheFeatureUtility::measurePUTLatency, DiagParameterType.INTEGER);
		FeatureParam cache_get_latency = FeatureParam.create("cache_get_latency",  2,1,CacheFeatureUtility::measureGETLatency, DiagParameterType.INTEGER);
		FeatureParam cache_connectivity = FeatureParam.create("cache_connectivity",  1,1,CacheFeatureUtility::isCacheAccessible, DiagParameterType.BOOLEAN);
		FeatureParam cache_version = FeatureParam.create("cache_version", 1,1,CacheFeatureUtility::getVersion, DiagParameterType.STRING);
		FeatureParam cache_current_connections = FeatureParam.create("cache_current_connections",  2,1,CacheFeatureUtility::getConnections, DiagParameterType.INTEGER);
		FeatureParam cache_size = FeatureParam.create("cache_size",  2,1,CacheFeatureUtility::getSizeOfCache, DiagParameterType.STRING);
		return Arrays.asList(cache_type,cache_total_keys,cache_put_latency,cache_get_latency,cache_connectivity,cache_version,cache_current_connections,cache_size);
	}
	
	private static List<DiagnosisRecalibrationCriteria> constructCriteria() {
		return new ArrayList<DiagnosisRecalibrationCriteria>();
	}
}
