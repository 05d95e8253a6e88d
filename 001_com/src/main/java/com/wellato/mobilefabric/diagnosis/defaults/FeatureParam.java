package com.wellato.mobilefabric.diagnosis.defaults;

import com.wellato.mobilefabric.diagnosis.DiagParameterType;

import java.util.function.Supplier;

/**
 * This class is a Data Transfer Object (DTO) representing any feature of the diagnosis for any component. Each feature has a name, a type, depth, complexity and a Supplier 
 * that provides the actual value that represents that feature.
 * <br>
 * @see FeatureParam#create(String, int, int, Supplier, DiagParameterType)
 *
 */
public class FeatureParam {

    private String paramName;//Name of the feature

    private int paramDepth;//The depth of the feature

    private int paramComplexity; //The complexity of the feature

    private Supplier<Object> paramSupplier;//Function to fetch the value for the feature

    private DiagParameterType paramType;//Type of the feature. 

    /**
     * The order here is name, depth, complexity, and create relies on exactly this order when it
     * forwards its arguments.
     */
    private FeatureParam(String paramName, int paramDepth,int paramComplexity,Supplier<Object> paramSupplier, DiagParameterType paramType) {
	this.paramName = paramName;
	this.paramDepth = paramDepth;
	this.paramSupplier = paramSupplier;
	this.paramType = paramType;
	this.paramComplexity = paramComplexity;
    }
    
    /**
     * Creates a new param object and returns the same. The second argument is stored as the depth of the
     * feature and the third as its complexity.
     */
    public static FeatureParam create(String featureName, int paramDepth,int paramComplexity,Supplier<Object> paramSupplier, DiagParameterType dataType) {
	return new FeatureParam(featureName, paramDepth,paramComplexity,paramSupplier, dataType);
    }

    public String getParamName() {
        return paramName;
    }

    public int getParamComplexity() {
        return paramComplexity;
    }

    public void setParamComplexity(int paramComplexity) {
        this.paramComplexity = paramComplexity;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public int getParamDepth() {
        return paramDepth;
    }

    public void setParamDepth(int paramDepth) {
        this.paramDepth = paramDepth;
    }

    /**
     * The supplier is only stored, never called here, so a value is fetched only when a caller
     * invokes get().
     */
    public Supplier<Object> getParamSupplier() {
        return paramSupplier;
    }

    public void setParamSupplier(Supplier<Object> paramSupplier) {
        this.paramSupplier = paramSupplier;
    }

    public DiagParameterType getParamType() {
        return paramType;
    }

    public void setParamType(DiagParameterType paramType) {
        this.paramType = paramType;
    }

    @Override
    public String toString() {
	// Complexity is not part of this text, so two params that differ only in complexity print the
	// same.
	return "FeatureParam [paramName=" + paramName + ", paramDepth=" + paramDepth + ", paramSupplier=" + paramSupplier + ", paramType=" + paramType + "]";
    }
}
