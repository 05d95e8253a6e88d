/*
 * Getter and setter for a feature name string.
 */
package com.wellato.mobilefabric.diagnosis;

public interface IDiagFeature {

	void setFeatureName(String featureName);

	String getFeatureName();

}
