package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This POJO is used to map the DiagParameterError JSON.
 * <p>
 * It has details of a Diagnostic Engine Parameter Error
 * It has the following properties:
 * parameterErrorCode	-	It holds one of the DiagErrorCodes values indicating the exact
 * error captured, NO_ERROR by default.
 * parameterErrorDescription has exact details of the error captured.
 * </p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public final class DiagParameterErrorDTO extends DiagAttributes {
	
	/**
	 * This should hold a DiagErrorCodes value, but any int is accepted.
	 */
	private int parameterErrorCode;
	private String parameterErrorDescription;
	
	/**
	 * The default is NO_ERROR with a null description, which JsonInclude NON_NULL leaves out of
	 * the JSON.
	 */
	public DiagParameterErrorDTO() {
		this(DiagErrorCodes.NO_ERROR, null);
	}
	
	/**
	 * Neither argument is checked, so the code and description may disagree.
	 */
	public DiagParameterErrorDTO(int parameterErrorCode, String parameterErrorDescription) {
    	this.parameterErrorCode = parameterErrorCode;
    	this.parameterErrorDescription = parameterErrorDescription;
    }
	
	public int getParameterErrorCode() {
		return parameterErrorCode;
	}
	
	public void setParameterErrorCode(int parameterErrorCode) {
		this.parameterErrorCode = parameterErrorCode;
	}
	public String getParameterErrorDescription() {
		return parameterErrorDescription;
	}
	public void setParameterErrorDescription(String parameterErrorDescription) {
		this.parameterErrorDescription = parameterErrorDescription;
	}
	
}
