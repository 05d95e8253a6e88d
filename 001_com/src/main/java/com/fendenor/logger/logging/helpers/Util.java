package com.fendenor.logger.logging.helpers;

import org.apache.logging.log4j.status.StatusLogger;

/**
 * Internal diagnostics of the logger itself, written to the Log4j status logger.
 */
public final class Util {

    private Util() {
    }

    public static void debugInternal(String msg, Object subject) {
        StatusLogger.getLogger().debug("{}: {}", msg, subject);
    }
}
