/*
 * Getters and setters for the project, module and feature names of one diagnosis item.
 */
package com.wellato.mobilefabric.diagnosis;

public interface IDiagProjectModuleFeature {

	void setProjectName(String projectName);

	String getProjectName();

	void setModuleName(String moduleName);

	String getModuleName();

	void setFeatureName(String featureName);

	String getFeatureName();

}
