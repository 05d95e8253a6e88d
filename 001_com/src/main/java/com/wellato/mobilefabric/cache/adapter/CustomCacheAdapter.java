package com.wellato.mobilefabric.cache.adapter;

/**
 * Adapter for custom cache implementations; uses the base behaviour
 */
public class CustomCacheAdapter extends BaseCacheAdapter {

}
