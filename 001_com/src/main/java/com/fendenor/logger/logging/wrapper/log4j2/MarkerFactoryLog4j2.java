/*
 * Creates facade markers by wrapping the Log4j marker that MarkerManager returns for a name; each
 * call makes a new wrapper.
 */
package com.fendenor.logger.logging.wrapper.log4j2;

import com.fendenor.logger.logging.facade.AbstractMarkerFactory;
import com.fendenor.logger.logging.facade.Marker;

import org.apache.logging.log4j.MarkerManager;

public class MarkerFactoryLog4j2 extends AbstractMarkerFactory {

    @Override
    public Marker getMarker(String name) {
        return new MarkerLog4j2(MarkerManager.getMarker(name));
    }

}
