package com.wellato.mobilefabric.diagnosis.defaults;

import com.wellato.mobilefabric.fendenor.Logger;

/**
 * Utility class holding the shared logger for the Diagnosis framework.
 */
public final class DiagnosisLogger {
	
    /**
     * One logger is created when the class loads and shared by every caller of getInstance.
     */
    private static final Logger LOGGER = Logger.getLogger(DiagnosisLogger.class);

    public static Logger getInstance() {
	return LOGGER;
    }

    private DiagnosisLogger() {

    }
}
