/*
 * Getter and setter pair for a corrId string.
 */
package com.wellato.mobilefabric.diagnosis;

public interface IDiagCorrId {

	void setCorrId(String corrId);

	String getCorrId();

}
