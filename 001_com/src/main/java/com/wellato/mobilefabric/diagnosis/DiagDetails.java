/*
 * Serializable snapshot for JSON and XML that pairs the local node's diagnosis attributes with a
 * list of engine details. The constructor fills both, so a new instance is ready for addEngine,
 * which appends an engine only if an equal one is not already in the list.
 */
package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public final class DiagDetails {

    private DiagAttributes whoAmI;
    private List<DiagEngineDetails> enginesDetails;

    public DiagDetails() {
        // Takes the attributes from DiagWhoAmI.getWhoAmI() at construction time; later changes
        // there are not picked up unless setWhoAmI is called.
        setWhoAmI(DiagWhoAmI.getWhoAmI());
        setEnginesDetails(new ArrayList<>());
    }

    public DiagAttributes getWhoAmI() {
        return whoAmI;
    }

    public void setWhoAmI(final DiagAttributes diagAttributes) {
        this.whoAmI = diagAttributes;
    }

    public List<DiagEngineDetails> getEnginesDetails() {
        return enginesDetails;
    }

    public void setEnginesDetails(final List<DiagEngineDetails> enginesDetails) {
        this.enginesDetails = enginesDetails;
    }

    public void addEngine(final DiagEngineDetails engineDetails) {
        // Duplicates are detected with equals on DiagEngineDetails, and null is ignored; if
        // setEnginesDetails was given null, this line throws NullPointerException.
        if (engineDetails != null && !enginesDetails.contains(engineDetails)) {
            enginesDetails.add(engineDetails);
        }
    }

}
