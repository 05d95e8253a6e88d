/*
 * Picks the feature function to use for one depth and complexity pair.
 */
package com.wellato.mobilefabric.diagnosis;

public interface IDiagFeatureFunctionSupplier {
	IDiagFeatureFunction getFeatureFunction(int depth, int complexity);
}
