package com.solvavo.middleware.servlet.filters;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a javax.servlet.Filter that the middleware server puts in front of the named servlets,
 * ordered by filterOrder.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IntegrationCustomFilter {

	/**
	 * Orders this filter against the other marked filters.
	 */
	int filterOrder();

	/**
	 * The names of the servlets this filter is put in front of.
	 */
	String[] servletNames();
}
