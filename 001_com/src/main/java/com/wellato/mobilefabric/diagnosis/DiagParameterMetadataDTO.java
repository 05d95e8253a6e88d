/*
 * Holds a string-to-string map of parameter metadata alongside the inherited DiagAttributes
 * fields. Jackson ignores unknown JSON properties and leaves null fields out, and JAXB binds the
 * fields directly.
 */
package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Diag Parameter MaP Container
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public final class DiagParameterMetadataDTO extends DiagAttributes {

    private Map<String, String> paramMetadata;

    /**
     * Default Constructor
     */
    public DiagParameterMetadataDTO() {
	super();
	this.paramMetadata = new HashMap<String, String>();
    }

    public Map<String, String> getParamMetadata() {
	return paramMetadata;
    }

    public void setParamMetadata(Map<String, String> paramMetadata) {
	// A null argument is swapped for a fresh empty map, so the setter never stores null. A
	// non-null map is kept as passed, so the caller's later changes show through the getter.
	this.paramMetadata = (paramMetadata == null) ? new HashMap<String, String>() : paramMetadata;
    }

}
