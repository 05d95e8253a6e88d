package com.wellato.mobilefabric.diagnosis;

/**
 * Allows a tag to be assigned to an instance.
 * 
 */
public interface IDiagTaggable {

	Object getTag();

	void setTag(Object tag);

}
