/*
 * Single-method contract that maps a feature input DTO to a feature output and may throw
 * DiagException.
 */
package com.wellato.mobilefabric.diagnosis;

public interface IDiagFeatureFunction {

	DiagFeatureOutputDTO execute(final DiagFeatureInputDTO diagFeatureInputDTO) throws DiagException;

}
