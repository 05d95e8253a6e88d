package com.wellato.mobilefabric.util;

import com.wellato.mobilefabric.fendenor.Logger;

import org.apache.commons.lang3.StringUtils;

/**
* fabric version needs make some changes as "6_0_0" to show "6 0 0"
* 	or "6_0_0_GA" to show "6 0 0"
*
*/
public final class FabricVersion {
	
	private static final Logger LOGGER = Logger.getLogger(FabricVersion.class);
	
    public static String convertFabricVersion(String fabricVersion) {
    	
    	try {
    		LOGGER.D().debugLog(Logger.T, "Input Fabric version: {}", fabricVersion);
    		// The suffix test is case-sensitive but removal ignores case, so only an upper-case GA
    		// is stripped; e.g. "6_0_0_GA" becomes "6_0_0_" then "6 0 0 " then "6 0 0".
    		if (StringUtils.endsWith(fabricVersion, "GA")) {
    			fabricVersion = StringUtils.removeEndIgnoreCase(fabricVersion, "GA");
    		}
    		
    		if (StringUtils.contains(fabricVersion, "_")) {
    			fabricVersion = StringUtils.replace(fabricVersion, "_", " ");
    		}
    		
    		// A null input throws here and reaches the catch, which returns null.
    		return fabricVersion.trim();
    	} catch (Exception e) {

    		// Swallow the exception and return the original value

    		LOGGER.W().warnLog(Logger.T, "Failed to convert the version {}", fabricVersion);
    		LOGGER.W().warnLog(Logger.T, "{}", e);
    		// Returns the value as modified so far, not necessarily the input.
    		return fabricVersion;
    	}
    }
    
    private FabricVersion() {
        // no instantiation
    }
}
