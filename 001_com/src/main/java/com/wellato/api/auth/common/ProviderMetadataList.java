/*
 * Forms a tree of provider metadata. Each node holds its own provider list and a map from child
 * name to a child node of the same type, so nesting can go to any depth. JAXB binds only the
 * annotated getters, since access type NONE ignores the fields. Jackson takes names from the
 * getters and skips unknown keys.
 */
package com.wellato.api.auth.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.json.bind.annotation.JsonbProperty;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/*
Metadata data object will look like this:
{
      "providers_metadata": [
      ],
      "children": {
          "sampleApp": {
              "providers_metadata": [
              ],
              "children": {
                  "userstore": {
                      "providers_metadata": [
                      ]
                  },
                  "AD_TEST": {
                      "providers_metadata": [
                      ]
                  }
              }
          }
      }
  }
*/


@JsonIgnoreProperties(ignoreUnknown = true)
@XmlAccessorType(XmlAccessType.NONE)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProviderMetadataList {
    @JsonbProperty(value = "providers_metadata")
    private List<ProviderMetadata> providersMetadata;

    @JsonbProperty(value = "children")
    private Map<String, ProviderMetadataList> children;

    /**
     * Neither constructor sets children, so a node stays a leaf with null children and Jackson
     * omits that key until setChildren runs.
     */
    public ProviderMetadataList() {
        providersMetadata = new ArrayList<>();
    }

    public ProviderMetadataList(List<ProviderMetadata> providersMetadata) {
        super();
        this.providersMetadata = providersMetadata == null ? new ArrayList<>() : providersMetadata;
    }

    @XmlElement(name = "providers_metadata")
    @JsonbProperty(value = "providers_metadata")
    @JsonProperty(value = "providers_metadata")
    public List<ProviderMetadata> getProvidersMetadata() {
        return providersMetadata;
    }

    /**
     * Null becomes a new empty list, matching both constructors, so getProvidersMetadata returns a
     * list rather than null on nodes set up through them.
     */
    @JsonbProperty(value = "providers_metadata")
    public void setProvidersMetadata(List<ProviderMetadata> providersMetadata) {
        this.providersMetadata = providersMetadata == null ? new ArrayList<>() : providersMetadata;
    }

    @XmlElement(name = "children")
    @JsonbProperty(value = "children")
    @JsonProperty(value = "children")
    public Map<String, ProviderMetadataList> getChildren() {
        return children;
    }

    /**
     * A null map becomes a new empty HashMap, so after setChildren(null) the node writes
     * "children": {} instead of leaving the key out.
     */
    @JsonbProperty(value = "children")
    public void setChildren(Map<String, ProviderMetadataList> children) {
        this.children = children == null ? new HashMap<>() : children;
    }
}
