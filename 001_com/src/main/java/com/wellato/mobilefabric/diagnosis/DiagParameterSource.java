/*
 * Names where a diagnostic parameter's value comes from, each constant printing as its lowercase
 * label.
 */
package com.wellato.mobilefabric.diagnosis;

/**
 * Diag Parameter Source Enum
 */
public enum DiagParameterSource {
    DEFAULT("default"), PROJECT("project"), EXTERNAL("external");
    private String parameterSource;

    private DiagParameterSource(String parameterSource) {
	this.parameterSource = parameterSource;
    }

    @Override
    public String toString() {
	return parameterSource;
    }
}
