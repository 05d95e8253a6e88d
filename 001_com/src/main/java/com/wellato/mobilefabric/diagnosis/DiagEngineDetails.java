package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Description of an engine: its parameter source and the modules and features it registered.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public final class DiagEngineDetails {

	private String							source;
	private List<DiagEngineModuleDetails>	modulesDetails;

	/**
	 * Source starts as DEFAULT and the module list is empty but non-null, so addModuleDetails can
	 * be called immediately.
	 */
	public DiagEngineDetails() {
		setSource(DiagParameterSource.DEFAULT.toString());
		modulesDetails = new ArrayList<>();
	}

	public List<DiagEngineModuleDetails> getModulesDetails() {
		return modulesDetails;
	}

	/**
	 * Passing null here makes later addModuleDetails calls throw.
	 */
	public void setModulesDetails(List<DiagEngineModuleDetails> modulesDetails) {
		this.modulesDetails = modulesDetails;
	}

	public void addModuleDetails(DiagEngineModuleDetails moduleDetails) {
		this.modulesDetails.add(moduleDetails);
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

}
