/*
 * Result of one diagnostic feature: a category and a list of output parameters. The category
 * starts at GOOD and setResultCategory only lets it get worse. calibrateErrors and merge both go
 * through that setter, so neither can improve a result. setErrorParameters bypasses the rule and
 * forces BAD.
 */
package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This POJO is used to map the DiagFeature output JSON.
 * <p>
 * It will have all output parameter details of a Diagnostic Feature.
 * </p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public final class DiagFeatureOutputDTO extends DiagAttributes {

	private DiagResultCategory resultCategory = DiagResultCategory.GOOD;
	private List<DiagParameterDTO> outputParameters;

	public DiagFeatureOutputDTO() {
		super();
		this.resultCategory = DiagResultCategory.GOOD;
		this.outputParameters = new ArrayList<DiagParameterDTO>();
	}
	
	public void calibrateErrors() {
        // Example: parameters with codes 0 and -3000 make the result BAD. All zero, or an empty
        // list, leaves the category unchanged. DiagParameterDTO replaces a null error with a
        // default one, so the chain finds a code.
        if(this.outputParameters.stream().anyMatch(p -> p.getParameterError().getParameterErrorCode() != DiagErrorCodes.NO_ERROR))
            this.setResultCategory(DiagResultCategory.BAD);
    }
	
	public DiagResultCategory getResultCategory() {
		return resultCategory;
	}

	// The category only gets worse: GOOD may change to anything, WARN only to BAD
	public void setResultCategory(DiagResultCategory resultCategory) {
	   // Example: current WARN with argument GOOD stays WARN. Current GOOD with argument WARN
	   // becomes WARN. When current is BAD, or any value other than GOOD or WARN, the default
	   // branch keeps it.
	   switch(this.getResultCategory()){
	   case GOOD :
	       this.resultCategory = resultCategory;
	       break;
	   case WARN :
	       if(resultCategory == DiagResultCategory.BAD)
	           this.resultCategory = resultCategory;
	       break;
	   default:
	       break;
	   }
	}

	public List<DiagParameterDTO> getOutputParameters() {
		return outputParameters;
	}

	public void setOutputParameters(List<DiagParameterDTO> outputParameters) {
		this.outputParameters = outputParameters == null ? new ArrayList<DiagParameterDTO>() : outputParameters;
	}
	
	public void setErrorParameters(List<DiagParameterDTO> errorParameters) {
	    this.setOutputParameters(errorParameters);
        // The field is assigned directly, not through the setter, so BAD applies whatever the
        // current category is.
        this.resultCategory= DiagResultCategory.BAD;
    }
	
	public void merge(DiagFeatureOutputDTO anotherOutput) {
        // Skipping self-merge avoids addAll of a list into itself, which would duplicate every
        // parameter.
        if(anotherOutput == this || anotherOutput == null)
            return;
        this.setResultCategory(anotherOutput.getResultCategory());
        // Parameters are appended without removing duplicates. The same DiagParameterDTO objects
        // are then shared by both outputs.
        this.outputParameters.addAll(anotherOutput.getOutputParameters());
        
    }

}
