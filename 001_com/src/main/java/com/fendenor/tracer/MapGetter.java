package com.fendenor.tracer;

/**
 * Reads propagation fields (such as "traceparent") from a carrier of the caller's own type.
 *
 * @param <C> the carrier type
 */
public interface MapGetter<C> {

    /**
     * @param carrier the carrier
     * @return the names of the fields the carrier holds
     */
    Iterable<String> keys(C carrier);

    /**
     * @param carrier the carrier, may be null
     * @param key the field name
     * @return the field value, or null when the carrier has none
     */
    String get(C carrier, String key);
}
