/*
 * Marker interface that adds no members beyond Serializable.
 */
package com.ixnonix.core.api;

import java.io.Serializable;

public interface DBPDTO extends Serializable {
}
