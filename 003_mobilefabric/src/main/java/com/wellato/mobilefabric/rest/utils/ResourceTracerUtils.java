/*
 * Static helpers for tidying URL strings.
 */
package com.wellato.mobilefabric.rest.utils;

import org.apache.commons.lang3.StringUtils;

public final class ResourceTracerUtils {
    
    public static String resolveUrl(String url) {
        if(StringUtils.isNotBlank(url)) {
            // Single pass, so "a///b" becomes "a//b"; blank or null input is returned unchanged.
            url = url.replace("//","/");
        }
        return url;
    }
    
    public static String removeTrailingSlash(String path) {
        return StringUtils.removeEnd(path, "/");
    }
        
    private ResourceTracerUtils() {
        
    }
}
