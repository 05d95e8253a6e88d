/*
 * Marker type for the factories that DBPAPIAbstractFactory registers and returns.
 */
package com.ixnonix.core.api.factory;

public interface DBPAPIFactory {
}
