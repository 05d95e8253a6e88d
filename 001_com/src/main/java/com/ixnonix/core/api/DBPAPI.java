package com.ixnonix.core.api;

/**
 * Root marker type bounding every API class the registry maps or caches.
 */
public interface DBPAPI {
}
