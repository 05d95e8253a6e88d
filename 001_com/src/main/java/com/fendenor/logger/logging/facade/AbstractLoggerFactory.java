package com.fendenor.logger.logging.facade;

import java.io.File;

/**
 * Creates engine loggers, from the default configuration or from a given configuration file.
 */
public abstract class AbstractLoggerFactory {

    public abstract Logger getLogger(String name);

    public abstract Logger getLogger(String name, File configurationFile);
}
