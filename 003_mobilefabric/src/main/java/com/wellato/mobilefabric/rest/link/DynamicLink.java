/*
 * A link whose name is always the fixed placeholder "{dynamic}" rather than a stored value.
 */
package com.wellato.mobilefabric.rest.link;

public class DynamicLink extends Link {

	private static final String DYNAMIC = "{dynamic}";

	@Override
	public String getLinkName() {
		return DYNAMIC;
	}

}
