/*
 * Lists the value types a diagnostic parameter may hold.
 */
package com.wellato.mobilefabric.diagnosis;

/**
 * Diag Parameter Type Enum
 */
public enum DiagParameterType {
    BOOLEAN("boolean"), STRING("string"), DOUBLE("double"), INTEGER("integer"), LONG("long"), ENUM("enum"), JSONSTRING(
	    "jsonstring"), JSONARRAYSTRING("jsonarraystring");
    private String parameterType;

    private DiagParameterType(String parameterType) {
	this.parameterType = parameterType;
    }

    /**
     * Returns the lowercase label, for example "jsonarraystring" for JSONARRAYSTRING, while name()
     * still gives the constant name.
     */
    @Override
    public String toString() {
	return parameterType;
    }

}
