package com.wellato.mobilefabric.diagnosis.defaults;

/**
 * This is a DTO class to encapsulate parameters representing the criteria for recalibrating the depth of a parameter in diagnosis report.
 * <br>
 * @see DiagnosisRecalibrationCriteria#constructCriteria(String, String, String, int)
 *
 */
public final class DiagnosisRecalibrationCriteria {
    
	//The parameter whose value is checked
    private String paramToConsider;
    
    //The value(s) of the above parameter that make the recalibration apply
    private String paramValue;
    
    //The parameter whose depth is changed
    private String paramToChange;
    
    //The new depth for the parameter to change
    private int newDepth;
    
    /**
     * Instances are only built through constructCriteria; the setters can still change every field
     * afterwards.
     */
    private DiagnosisRecalibrationCriteria(String paramToConsider,String paramValue,String paramToChange,int newDepth) {
	this.paramToConsider = paramToConsider;
	this.paramValue = paramValue;
	this.paramToChange = paramToChange;
	this.newDepth = newDepth;
    }
    
    
    /**
     * Creates a new recalibration criteria object and returns the same. Basic structure of the criteria is "Recalibrate 'param_to_be_changed's depth to 'newDepth' if 'param_to_consider' has value amongst 'range_of_values'
     *
     * @param paramToConsider
     * 			 parameter whose value is checked
     * @param paramValue
     * 			value(s) of the above parameter that make the recalibration apply
     * @param paramToChange
     * 			parameter whose depth is changed
     * @param newDepth
     * 			new depth for the parameter to change
     * @return the recalibrationCriteria object
     * @see DiagnosisRecalibrationCriteria
     */
    public static DiagnosisRecalibrationCriteria constructCriteria(String paramToConsider, String paramValue,String paramToChange,int newDepth) {
	// Arguments are stored unchanged, with no null or range check on the names or on newDepth.
	return new DiagnosisRecalibrationCriteria(paramToConsider, paramValue, paramToChange,newDepth);
    }

    public String getParamToConsider() {
        return paramToConsider;
    }

    public void setParamToConsider(String paramToConsider) {
        this.paramToConsider = paramToConsider;
    }

    public String getParamToChange() {
        return paramToChange;
    }

    public void setParamToChange(String paramToChange) {
        this.paramToChange = paramToChange;
    }

    /**
     * This is a single String even though it may stand for several values; how it is matched
     * against paramToConsider is left to whoever reads the criteria.
     */
    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    public int getNewDepth() {
        return newDepth;
    }

    /**
     * No bound is enforced here, so a depth above a feature's MAX_DEPTH is accepted as given.
     */
    public void setNewDepth(int newDepth) {
        this.newDepth = newDepth;
    }
}
