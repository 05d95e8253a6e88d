package com.fendenor.logger.logging.facade;

import java.io.File;

/**
 * A logging engine, found by its name (see {@link LoggerFactory}).
 */
public interface LoggerEngine {

    String getName();

    void init(String sProduct, File configFile);

    AbstractLoggerFactory getLoggerFactory();

    AbstractMarkerFactory getMarkerFactory();

    AbstractMDC getMDC();

    Logger getLogger(String productName, String name);

    void reset();

    void reset(String sProduct);
}
