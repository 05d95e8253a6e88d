/*
 * Marker interface for backend delegate APIs that BackendDelegateFactory looks up.
 */
package com.ixnonix.core.api;

public interface BackendDelegate extends DBPAPI {
}
