/*
 * Marker interface for resource APIs that ResourceFactory looks up.
 */
package com.ixnonix.core.api;

public interface Resource extends DBPAPI {
}
