/*
 * Reads, writes and clears named string property values. The caller supplies whatever the store
 * needs in dbAccessInputParams, and every operation may throw.
 */
package com.wellato.mobilefabric.diagnosis;

import java.util.List;
import java.util.Map;

public interface IDiagDBPropertyValueAccess {

	Map<String, String> readPropertyValues(Map<String, Object> dbAccessInputParams, List<String> propertyNames) throws Exception;

	void writePropertyValues(Map<String, Object> dbAccessInputParams, Map<String, String> propertyValuesMap) throws Exception;

	void clearPropertyValues(Map<String, Object> dbAccessInputParams, List<String> propertyNames) throws Exception;

}
