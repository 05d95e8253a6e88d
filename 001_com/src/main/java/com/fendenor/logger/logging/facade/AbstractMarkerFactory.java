package com.fendenor.logger.logging.facade;

public abstract class AbstractMarkerFactory {

    public abstract Marker getMarker(String name);
}
