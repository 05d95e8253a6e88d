/*
 * Flat record of one parameter captured for a diagnosis call. The inherited DiagAttributes context
 * covers correlation id, node, project, module, feature, times, depth and complexity. To this it
 * adds the parameter's name, type and value as plain strings, an error code and description, and
 * metadata text. Both constructors stamp capturedAt with the current UTC date from DiagUtility.
 * The full constructor first passes all context to the superclass. It then copies getTotalTime
 * into captureTimeMillis and assigns the parameter fields through their setters. The class is
 * final and its two capture setters are protected, so outside the constructors only code in this
 * package can change them.
 */
package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This POJO is used as input parameter to fire a diagnosis call to the Diag
 * Engine.
 * <p>
 * It will have input values, eg. correlation ID of a thread, input parameter
 * details like name, type, value, error code, error description, metadata etc.
 * </p>
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public final class DiagFQParamDTO extends DiagAttributes {

    private String capturedAt;
    private long captureTimeMillis;
    private String parameterName;
    private String parameterType;
    private String parameterValue;
    /**
     * Defaults to NO_ERROR (0), so an instance built with the no-arg constructor reports no error
     * until set.
     */
    private int parameterErrorCode = DiagErrorCodes.NO_ERROR;
    private String parameterErrorDescription;
    private String parameterMetadata;
    
    public DiagFQParamDTO() {
        super();
        // The timestamp marks construction time, not serialization time.
        this.setCapturedAt(DiagUtility.getCurrentUTCDate());
        // Passing null through the setter stores "{}", so metadata is never null after
        // construction.
        this.setParameterMetadata(null);
    }
    
    
    public DiagFQParamDTO(String corrId,
            DiagParameterSource parameterSource, String isInputDriven,
            String nodeId, String nodeUrl, String nodeIpAddress, String isRunningInDocker, String nodeIsRunningInK8, String projectName, String moduleName,
            String featureName, String startTime, String endTime, int depth,
            int complexity,String parameterName, String parameterType, String parameterValue,
            int parameterErrorCode, String parameterErrorDescription, String parameterMetadata) {
        // The superclass constructor runs before anything else, so the context is in place before
        // getTotalTime is read below.
        super(corrId, parameterSource, isInputDriven, nodeId, nodeUrl, nodeIpAddress, isRunningInDocker, nodeIsRunningInK8, projectName, moduleName, featureName,
                startTime, endTime, depth, complexity);
        this.setCapturedAt(DiagUtility.getCurrentUTCDate());
        // The value is copied once. Changing the inherited times later does not update
        // captureTimeMillis.
        this.setCaptureTimeMillis(this.getTotalTime());
        this.setParameterName(parameterName);
        this.setParameterType(parameterType);
        this.setParameterValue(parameterValue);
        this.setParameterErrorCode(parameterErrorCode);
        this.setParameterErrorDescription(parameterErrorDescription);
        // Going through the setter means a null argument still yields "{}".
        this.setParameterMetadata(parameterMetadata);
    }
    
    public String getCapturedAt() {
        return capturedAt;
    }

    /**
     * Protected in a final class, so effectively package-visible.
     */
    protected void setCapturedAt(String capturedAt) {
        this.capturedAt = capturedAt;
    }

    public long getCaptureTimeMillis() {
        return captureTimeMillis;
    }

    protected void setCaptureTimeMillis(long captureTimeMillis) {
        this.captureTimeMillis = captureTimeMillis;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getParameterType() {
        return parameterType;
    }

    public void setParameterType(String parameterType) {
        this.parameterType = parameterType;
    }

    public String getParameterValue() {
        return parameterValue;
    }

    public void setParameterValue(String parameterValue) {
        this.parameterValue = parameterValue;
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


	public String getParameterMetadata() {
		return parameterMetadata;
	}


	public void setParameterMetadata(String parameterMetadata) {
		
		// Null becomes "{}", an empty JSON object literal. Any non-null string, even an empty one,
		// is stored unchecked.
		this.parameterMetadata = parameterMetadata== null ? "{}" : parameterMetadata;
	}

    
}
