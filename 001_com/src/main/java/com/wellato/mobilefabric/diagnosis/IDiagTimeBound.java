/*
 * Marks the start and end of a capture and reports a total time.
 */
package com.wellato.mobilefabric.diagnosis;

public interface IDiagTimeBound {

	void startCapture();

	void endCapture();

	long getTotalTime();

}
