package com.wellato.mobilefabric.cache;

/**
 * Type of Cache value to be stored in {@link FabricCacheEntry}
 *
 */
public enum FabricCacheEntryType {
	/**
	 * Records how the stored compressed bytes were produced, so they are decoded back the same
	 * way.
	 */
	STRING, BYTE_ARRAY, MAP, OTHER;
}
