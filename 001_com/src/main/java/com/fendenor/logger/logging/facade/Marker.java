package com.fendenor.logger.logging.facade;

/**
 * Engine-neutral marker; the engine's own marker is reachable through getDelegate.
 */
public interface Marker {

    String getName();

    void add(Marker reference);

    boolean remove(Marker reference);

    Object getDelegate();
}
