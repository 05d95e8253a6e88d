package com.wellato.mobilefabric.cache.director;

import com.wellato.mobilefabric.cache.CacheConstants;
import com.wellato.mobilefabric.cache.FabricCacheProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a CacheDirector object with the provided configurations
 */
public class CacheDirectorBuilder {

    private final Map<String, String> propertiesMap = new HashMap<>();
    private ClassLoader classLoader;

    /**
     * Adds custom properties to be set on the cache
     */
    public CacheDirectorBuilder withProperty(String key, String value) {
        propertiesMap.put(key, value);
        return this;
    }

    /**
     * Adds a specific class loader to use
     */
    public CacheDirectorBuilder with(ClassLoader cLoader) {
        this.classLoader = cLoader;
        return this;
    }

    /**
     * Adds custom properties to be set on the cache
     */
    public CacheDirectorBuilder with(final Map<String, String> properties) {
        propertiesMap.putAll(properties);
        return this;
    }

    /**
     * Builds the cache director object
     */
    public CacheDirector build() {
        // Requires "cacheType" to be set; Enum.valueOf throws NullPointerException when it is
        // missing and IllegalArgumentException when it names no constant, so this runs before any
        // director is built.
        String cacheType = propertiesMap.get("cacheType");
        FabricCacheProvider fabricCacheProvider = FabricCacheProvider.valueOf(cacheType);
        // Default properties go into the builder's map and the director gets its own copy, so later
        // with or withProperty calls on this builder do not change a director already built.
        fabricCacheProvider.addDefaultProperties(propertiesMap);
        // The type name is compared ignoring case here, although valueOf above already needed an
        // exact match.
        return CacheConstants.NOOP.equalsIgnoreCase(cacheType) ? new NoopCacheDirector()
                : new CacheDirectorImpl(classLoader, new HashMap<>(propertiesMap));
    }

}
