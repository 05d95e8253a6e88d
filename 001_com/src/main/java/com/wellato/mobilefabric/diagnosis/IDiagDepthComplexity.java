/*
 * Getters and setters for a boxed, nullable Integer depth and complexity.
 */
package com.wellato.mobilefabric.diagnosis;

public interface IDiagDepthComplexity {

	Integer getDepth();

	void setDepth(Integer depth);

	Integer getComplexity();

	void setComplexity(Integer complexity);

}
