/*
 * Registers URL templates per HTTP verb and maps incoming URLs back to them. Registration splits a
 * template on slashes into the shared IndexedLinks tree and marks the last node a leaf. It stores
 * the template under that node's path plus verb, and the resource name under the raw template plus
 * verb. Lookups walk the tree with the incoming URL, rebuild the path key from the matched leaf,
 * and recover the template, its path variables or the resource name.
 */
package com.wellato.mobilefabric.rest;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;
import com.wellato.mobilefabric.rest.link.IndexedLinks;
import com.wellato.mobilefabric.rest.link.Link;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.AntPathMatcher;

public class ResourceTracerImpl implements ResourceTracer {
    private static final Logger LOGGER             = LogManager.getLogger(ResourceTracerImpl.class);
    private static final String FORWARD_SLASH      = "/";
    /**
     * Keyed by the raw template text plus verb, e.g. "/users/{id}" and "GET" give
     * "/users/{id}/GET".
     */
    private final Map<String, String> resourceByConfigUrlAndVerb    = new HashMap<>();
    /**
     * Keyed by the tree-path key, so templates that differ only in placeholder names land on the
     * same node and clash.
     */
    private final Map<String, String> configUrlByConfigUrlHash    = new HashMap<>();
    private final IndexedLinks   indexedLinks   = new IndexedLinks();

    @Override
    public String addConfigureUrl(String configuredUrl, String verb, String resourceName) {
        LOGGER.info("Inside addConfigureUrl with configuredUrl {} and with resourceName {}",
                configuredUrl, resourceName);
        // Runs first, so a duplicate path throws before the resource name is stored, though the
        // leaf mark is already set by then.
        String dynamicUrlHash = validateAndStoreResourceUrlByHash(configuredUrl, verb);
        resourceByConfigUrlAndVerb.put(generateHash(configuredUrl, verb), resourceName);
        return dynamicUrlHash;
    }

    @Override
    public Map<String, String> resolveToPathParamsByConfigUrl(String configuredUrl, String dynamicUrl) {
        AntPathMatcher matcher = new AntPathMatcher();
        // Spring's matcher, e.g. "/users/{id}" against "/users/42" gives {id=42}; it throws
        // IllegalStateException when the URL does not fit the template.
        return matcher.extractUriTemplateVariables(configuredUrl, dynamicUrl);
    }
    
    @Override
    public Map<String, String> resolveToPathParams(String dynamicUrl, String verb) {
        String configuredUrl = identifyConfiguredResourceUrl(dynamicUrl, verb);
        // A url configured only under another verb has no template for this one.
        if (configuredUrl == null) {
            throw new MobileFabricRuntimeException(String.format("No resource configured for dynamic url : %s and verb : %s", dynamicUrl, verb));
        }
        return resolveToPathParamsByConfigUrl(configuredUrl, dynamicUrl);
    }

    @Override
    public String identifyConfiguredResourceUrl(String dynamicUrl, String verb) {
        LOGGER.info("identifyConfiguredResourceUrl for dynamicUrl {}", dynamicUrl);
        // Throws when the tree has no leaf for this URL; returns null when the leaf exists but was
        // not registered for this verb.
        String urlHash = getDynamicUrlHash(dynamicUrl, verb);
        LOGGER.info("Generated hash : {} for dynamicUrl {}", urlHash, dynamicUrl);
        return configUrlByConfigUrlHash.get(urlHash);
    }
  
    @Override
    public String getConfiguredResourceNameUsingConfiguredUrl(String configuredUrl, String verb) {
        return resourceByConfigUrlAndVerb.get(generateHash(configuredUrl, verb));
    }

    @Override
    public String getConfiguredResourceName(String dynamicUrl, String verb) {
        String configuredUrl = identifyConfiguredResourceUrl(dynamicUrl, verb);
        // A null template is not checked: the lookup key becomes "null/" plus the verb.
        return getConfiguredResourceNameUsingConfiguredUrl(configuredUrl, verb);
    }
    
    private String getDynamicUrlHash(String dynamicUrl, String verb) {
        String[] links    = dynamicUrl.split(FORWARD_SLASH);
        Link leafLink = indexedLinks.getLink(links);
        // The tree walk can stop on an intermediate node, so only nodes marked as leaves by a
        // registration count as a match.
        if (leafLink != null && leafLink.isLeaf()) {
            String hash = generateHash(leafLink, verb);
            LOGGER.info("resourceUrl hash {} ", hash);
            return hash;
        } else {
            throw new MobileFabricRuntimeException(String.format("No resource configured for dynamic url : %s", dynamicUrl));
        }
    }

    private String validateAndStoreResourceUrlByHash(String configuredUrl, String verb) {
        String[] links       = configuredUrl.split(FORWARD_SLASH);
        Link leafLink = indexedLinks.addLink(links);
        leafLink.setIsLeaf(true);
        String key = generateHash(leafLink, verb);
        LOGGER.info("Generated hash {} for the configuredUrl {}", key, configuredUrl);
        if (configUrlByConfigUrlHash.containsKey(key)) {
            throw new MobileFabricRuntimeException(String.format("A resource with similar path : %s has already defined, identified by key : %s",
                    configUrlByConfigUrlHash.get(key), key));
        }
        LOGGER.info("Storing configuredUrl by it's hash");
        configUrlByConfigUrlHash.put(key, configuredUrl);
        return key;
    }
    
    private String generateHash(Link link, String verb) {
        return generateHash(indexedLinks.getHashForSublink(link), verb);
    }

    private String generateHash(String url, String verb) {
        return url + FORWARD_SLASH + verb;
    }
}
