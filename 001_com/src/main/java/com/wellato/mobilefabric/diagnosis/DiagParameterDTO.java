/*
 * One diagnostic parameter. It has a name, a type, a value kept as a string, an error object and a
 * metadata object. The setters replace a null error or metadata with a fresh default, so both are
 * never null. Every constructor reaches the no-arg one first, which stamps capturedAt with the
 * current UTC date and installs those defaults. The getValue methods parse the string only when
 * parameterType matches their type. They return false or zero when the type differs or an int,
 * long or boolean parse fails. A zero result therefore cannot show whether the stored value was
 * really zero.
 */
package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * This POJO is used to map the DiagParameter JSON.
 * <p>
 * It will have details of a single Diagnostic Parameter.
 * </p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public final class DiagParameterDTO extends DiagAttributes {

    private String capturedAt;
    private String parameterName;
    private DiagParameterType parameterType;
    private String parameterValue;
    private DiagParameterErrorDTO parameterError;
    private DiagParameterMetadataDTO parameterMetadata;
    
    public DiagParameterDTO() {
    	super();
		// The timestamp marks construction time. The defaults below give NO_ERROR and empty
		// metadata.
		this.setCapturedAt(DiagUtility.getCurrentUTCDate());
		this.setParameterError(new DiagParameterErrorDTO());
		this.setParameterMetadata(new DiagParameterMetadataDTO());
	}
    
    public DiagParameterDTO(String parameterName, DiagParameterType parameterType,
    		String parameterValue, DiagParameterErrorDTO parameterError,
    		DiagParameterMetadataDTO paramMetadata) {
    	// this() runs first, so capturedAt and the default objects exist before the arguments
    	// override them.
    	this();
    	// Name, type and value are assigned directly, so null is kept for any of them.
    	this.parameterName = parameterName;
    	this.parameterType = parameterType;
    	this.parameterValue = parameterValue;
    	// A null error or metadata argument leaves a fresh default in place through the setters.
    	this.setParameterError(parameterError);
		this.setParameterMetadata(paramMetadata);
    }
    
    public DiagParameterDTO(String parameterName, DiagParameterType parameterType,
    		String parameterValue) {
    	// Form for a value without an error: error falls back to NO_ERROR and metadata to a new
    	// default.
    	this(parameterName, parameterType, parameterValue, null, null);
    }
    
    public DiagParameterDTO(String parameterName, DiagParameterType parameterType,
    		DiagParameterErrorDTO parameterError, DiagParameterMetadataDTO paramMetadata) {
    	// Form for an error without a value: parameterValue stays null.
    	this(parameterName, parameterType, null, parameterError, paramMetadata);
    }

    public String getCapturedAt() {
        return capturedAt;
    }

    /**
     * Protected in a final class, so only this package can reset the timestamp after construction.
     */
    protected void setCapturedAt(String capturedAt) {
        this.capturedAt = capturedAt;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public DiagParameterType getParameterType() {
        return parameterType;
    }

    public void setParameterType(DiagParameterType parameterType) {
        this.parameterType = parameterType;
    }

    public String getParameterValue() {
        return parameterValue;
    }

    public void setParameterValue(String parameterValue) {
        this.parameterValue = parameterValue;
    }

    public DiagParameterErrorDTO getParameterError() {
		return parameterError;
	}

	public void setParameterError(DiagParameterErrorDTO parameterError) {
		// A null error becomes a NO_ERROR instance, which lets
		// DiagFeatureOutputDTO.calibrateErrors read the code without checking for null.
		this.parameterError = parameterError == null ? new DiagParameterErrorDTO() : parameterError;
	}

	public DiagParameterMetadataDTO getParameterMetadata() {
		return parameterMetadata;
	}

	public void setParameterMetadata(DiagParameterMetadataDTO parameterMetadata) {
		// A null metadata object becomes an empty DiagParameterMetadataDTO.
		this.parameterMetadata = parameterMetadata == null ? new DiagParameterMetadataDTO() : parameterMetadata;
	}

	public boolean getValueBool() {
        if(this.parameterType == DiagParameterType.BOOLEAN){
           // parseBoolean returns true only for "true" in any letter case. "yes", "1" and null
           // give false.
           return Boolean.parseBoolean(this.parameterValue);
        }
        return Boolean.FALSE;
    }

    public int getValueInt() {
        if(this.parameterType == DiagParameterType.INTEGER) {
            try{
                // Example: "42" gives 42. "4.2", " 42" with a leading space, or "3000000000",
                // which is outside the int range, each throw NumberFormatException and give 0.
                return Integer.parseInt(this.parameterValue);
            } catch(NumberFormatException nfe){
                return NumberUtils.INTEGER_ZERO;
            }
        }
        return NumberUtils.INTEGER_ZERO;
    }

    public long getValueLong() {
        if(this.parameterType == DiagParameterType.LONG) {
            try{
                // Same rule for LONG: "3000000000" parses here, while "1.5" gives 0.
                return Long.parseLong(this.parameterValue);
            } catch(NumberFormatException nfe){
                return NumberUtils.LONG_ZERO;
            }
        }
        return NumberUtils.LONG_ZERO;
    }

    public double getValueDouble() {
        if(this.parameterType == DiagParameterType.DOUBLE) {
            try{
                // Surrounding whitespace is trimmed and exponent notation is accepted, so " 1e3"
                // gives 1000.0. "abc" gives 0.0.
                return Double.parseDouble(this.parameterValue);
            } catch(NumberFormatException nfe){
                return NumberUtils.DOUBLE_ZERO;
            }
        }
        return NumberUtils.DOUBLE_ZERO;
    }

}
