/*
 * Contract for building a dimension's logger of type T for a product and module.
 */
package com.fendenor.logger;

public interface DimensionalLoggerFactory<T> {
    T forModule(String productName, String moduleName);
    
    @Deprecated
    T forComp(String component);
}
