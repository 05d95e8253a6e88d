package com.fendenor.tracer;

public class TemnTracerRegistry {

    private static TemnTracerRegistry INSTANCE = null;
    private static TracerRegistry tracerRegistry;


    /**
     * A registry is loaded only while the shared field is still null, so one already set by
     * refresh() before first use is kept.
     */
    private TemnTracerRegistry() {
        if (tracerRegistry == null) {
            tracerRegistry = FactoryRegistry.getRegistry();
        }
    }

    private TracerRegistry getTracerRegistry() {
        return tracerRegistry;
    }

    /**
     * Created on first use by any public method, so calling init() first is optional.
     */
    private static synchronized TemnTracerRegistry getInstance() {
        if (INSTANCE == null)
            INSTANCE = new TemnTracerRegistry();
        return INSTANCE;
    }

    /**
     * This method creates the {@link TemnTracerRegistry} instance
     * if it does not exist yet.
     */
    public static void init() {
        TemnTracerRegistry.getInstance();
    }

    /**
     * This method reloads the underlying {@link TracerRegistry}
     * from the configured provider.
     */
    public static void refresh() {
        // Replaces the shared field directly. The singleton reads it on each call, so later
        // getTracer and setTracerDisabled calls use the reloaded provider.
        tracerRegistry = FactoryRegistry.getRegistry();
    }

    /**
     * This method gets a reference of {@link TemnTracer}
     * with the specified productName and TracerName.
     *
     * @param productName The product name.
     * @param tracerName The tracer name.
     * @return The Tracer.
     */
    public static TemnTracer getTracer(final String productName, final String tracerName) {
        return getInstance().getTracerRegistry().getTracer(productName, tracerName);
    }

    /**
     * This method stops the tracing operations temporarily
     * of all tracers associated with this registry. it resumes the tracing by setting it to {@code false}
     *
     * @param tracerDisable true to stop the tracing, false to restore the tracing
     */
    public static void setTracerDisabled(boolean tracerDisable){
        getInstance().getTracerRegistry().setTracerDisable(tracerDisable);
    }

}
