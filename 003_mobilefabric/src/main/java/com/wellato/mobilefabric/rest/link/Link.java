/*
 * Base node of a tree of links, where each node holds one static child, one dynamic child, a
 * parent and a leaf flag, and subclasses supply the name. The sibling methods here ignore the
 * name: adding does nothing, and lookups return this node or its own children. Only StaticLink
 * keeps a name-keyed set of siblings.
 */
package com.wellato.mobilefabric.rest.link;

public abstract class Link {

	private Link dynamicLink;
	private Link staticLink;
	private Link parent;
	private boolean isLeaf;

	public abstract String getLinkName();
	
	public Link getDynamicLink() {
		return dynamicLink;
	}

	public void setDynamicLink(Link dynamicLink) {
		this.dynamicLink = dynamicLink;
	}

	public Link getStaticLink() {
		return staticLink;
	}

	public void setStaticLink(Link staticLink) {
		this.staticLink = staticLink;
	}

	public Link getParent() {
		return parent;
	}

	public void setParent(Link parent) {
		this.parent = parent;
	}

	public boolean isLeaf() {
		return this.isLeaf;
	}

	public void setIsLeaf(boolean isLeaf) {
		this.isLeaf = isLeaf;
	}
	
	public void addSibling(Link childLink) {
		// implementation will be covered in Static Link
	}

	public Link getSibling(String linkName) {
		return this;
	}

	public Link getSiblingStaticLink(String linkName) {
		return getStaticLink();
	}

	public Link getSiblingDynamicLink(String linkName) {
		return getDynamicLink();
	}

}
