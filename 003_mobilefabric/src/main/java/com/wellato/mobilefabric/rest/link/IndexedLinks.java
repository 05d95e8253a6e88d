/*
 * Keeps a tree of URL segments with one root per first segment, used both to register templates
 * and to find the node an incoming URL matches. Each node has one static child, with siblings for
 * other literal names, and one dynamic child shared by every placeholder. getHashForSublink turns
 * a node back into a slash-joined path used as a key.
 */
package com.wellato.mobilefabric.rest.link;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IndexedLinks {
    private static final Logger LOGGER = LogManager.getLogger(IndexedLinks.class);
    private static final String FORWARD_SLASH = "/";
    private final Map<String, Link> linkByLinkName = new HashMap<>();
    
    public Link addLink(String[] links) {
        // Roots are keyed by literal text, so each leading placeholder name gets its own root.
        Link link = linkByLinkName.get(links[0]);
        if (link == null) {
            if(links[0].startsWith("{") && links[0].endsWith("}")) {
                link = new DynamicLink();
            } else {
                link = new StaticLink(links[0]);
            }
            linkByLinkName.put(links[0], link);
        }
        return addLink(links, 1, link);
    }
    
    /**
     * Returns the deepest node created or reused; once index passes the last segment, that is the
     * given parent, so a one-segment URL's leaf is its root.
     */
    public Link addLink(String[] links, int index, Link parentLink) {
        Link currentLink = null;
        if (links != null && index < links.length) {
            // Any placeholder name maps to the same dynamic child, so "{id}" and "{key}" here
            // reach one node.
            if (links[index].startsWith("{") && links[index].endsWith("}")) {
                if (parentLink.getDynamicLink() == null) {
                    parentLink.setDynamicLink(new DynamicLink());
                }
                currentLink = parentLink.getDynamicLink();
            } else {
                currentLink = new StaticLink(links[index]);
                if (parentLink.getStaticLink() == null) {
                    parentLink.setStaticLink(currentLink);
                } else if (parentLink.getStaticLink().getSibling(links[index]) ==  null) {
                    parentLink.getStaticLink().addSibling(currentLink);
                } else {
                    currentLink = parentLink.getStaticLink().getSibling(links[index]);
                }
            }
            currentLink.setParent(parentLink);
            return addLink(links, index + 1, currentLink);
        }
        return parentLink;
    }
    
    public Link getLink(String[] links) {
        Link staticLink = linkByLinkName.get(links[0]);
        // A one-segment URL returns its root with no leaf check, which the caller must do.
        return (staticLink != null && links.length != 1) ? getLink(links, 0,
                staticLink) : staticLink;
    }
    
    public Link getLink(String[] links, int index, Link currentLink) {
        if (links != null && index < links.length && currentLink != null) {
            String link = links[index];
            LOGGER.debug("Matching link found {}", link);
            // Both branches are explored; a static result wins only if it is a leaf, else the
            // dynamic one is returned.
            Link staticLink = getLink(links, index + 1, currentLink.getSiblingStaticLink(link));
            Link dynamicLink = getLink(links, index + 1, currentLink.getSiblingDynamicLink(link));
            if (staticLink != null && staticLink.isLeaf()) {
                return staticLink;
            }
            return dynamicLink != null ? dynamicLink : 
                (dynamicLink == null && index == links.length - 1) ? currentLink.getSibling(link) : dynamicLink ;
        } else {
            return null;
        }
    }
    
    public String getHashForSublink(Link link) {
        if (link == null) {
            return null;
        }
        String hash = getHashForSublink(link.getParent());
        // A blank prefix is dropped, so a root named "" from a leading slash yields "users" then
        // "users/list" rather than "/users/list".
        if (StringUtils.isBlank(hash)) {
            return link.getLinkName();
        }
        return new StringBuilder(hash).append(FORWARD_SLASH).append(link.getLinkName()).toString();
    }
}
