/*
 * Marker interface for business delegate APIs that BusinessDelegateFactory looks up.
 */
package com.ixnonix.core.api;

public interface BusinessDelegate extends DBPAPI {
}
