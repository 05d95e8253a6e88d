package com.fendenor.tracer;

/**
 * A tracing provider, found by FactoryRegistry through the ServiceLoader under its provider name.
 */
public interface TracerRegistry {

    /**
     * @return the name matched, ignoring case, against the configured "temn.tracer.provider".
     */
    String getProviderName();

    /**
     * @param productName The product name.
     * @param tracerName The tracer name.
     * @return the tracer kept for this product and tracer name.
     */
    TemnTracer getTracer(String productName, String tracerName);

    /**
     * @param tracerDisable true to stop the tracing, false to restore it
     */
    void setTracerDisable(boolean tracerDisable);
}
