package com.wellato.mobilefabric.util;

import org.apache.logging.log4j.Level;

/**
 * Log level constants shared by the dynamic log level code.
 */
public final class LogLevelConstants {

    /**
     * Stands for "no dynamic level set": as quiet as OFF, so every real level is more verbose, yet
     * a level of its own so callers can tell it apart from an explicit OFF.
     */
    public static final Level KONY_DEFAULT_OFF_LEVEL = Level.forName("KONY_DEFAULT_OFF", Level.OFF.intLevel());

    /**
     * Holds constants only and is never instantiated.
     */
    private LogLevelConstants() {
    }
}
