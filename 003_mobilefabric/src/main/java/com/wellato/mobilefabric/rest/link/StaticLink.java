/*
 * A named link that also keeps its siblings in a map keyed by link name, so one node answers
 * lookups for itself and for every sibling added to it.
 */
package com.wellato.mobilefabric.rest.link;

import java.util.HashMap;
import java.util.Map;

public class StaticLink extends Link {

	private String name;
	private Map<String, Link> linkByName = new HashMap<>();

	public StaticLink(final String name) {
		this.name = name;
	}

	@Override
	public String getLinkName() {
		return this.name;
	}

	@Override
	public void addSibling(Link sibling) {
		// A later sibling with the same name replaces the earlier one.
		linkByName.put(sibling.getLinkName(), sibling);
	}

	@Override
	public Link getSibling(String linkName) {
		return getLinkName().equals(linkName) ? this : linkByName.get(linkName);
	}

	@Override
	public Link getSiblingStaticLink(String linkName) {
		Link link = linkByName.get(linkName);
		// A match on this node's own name is checked first, and an unknown name yields null rather
		// than a child.
		return getLinkName().equals(linkName) ? getStaticLink()
				: link != null ? link.getStaticLink() : link;
	}

	@Override
	public Link getSiblingDynamicLink(String linkName) {
		Link link = linkByName.get(linkName);
		return getLinkName().equals(linkName) ? getDynamicLink()
				: link != null ? link.getDynamicLink() : link;
	}

}
