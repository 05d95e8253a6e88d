/*
 * The module name is qualified as in Logger, as "QF", then "-", then the module, with a blank
 * module becoming "Module". The result is passed to TemnMeterRegistry.init. Nothing here caches
 * the meter, so every call runs init again.
 */
package com.wellato.mobilefabric.fendenor;

import com.fendenor.meter.TemnMeter;
import com.fendenor.meter.TemnMeterRegistry;

import java.util.Optional;

/**
 * Static helper that creates Fendenor meters only when the ENABLE_TEMN_METER system property is
 * true.
 */
public final class Meter {

    private static final Logger LOGGER = Logger.getLogger(Meter.class);

    private Meter() {}

    public static Optional<TemnMeter> getTemnMeter(final String moduleName) {
        if (!TemnMeterUtilities.isTemnMeterEnabled()) {
            return Optional.ofNullable(null);
        }

        final String qualifiedModuleName = String.join(Utility.TAG_SEPARATOR, Utility.getProductName(),
                Utility.getModuleName(moduleName));
        final Optional<TemnMeter> temnMeter = Optional.of(TemnMeterRegistry.init(qualifiedModuleName));
        if (temnMeter.isPresent()) {
            // Goes through D(), so it appears only when DEBUG is enabled for Meter's own log4j
            // logger.
            LOGGER.D().infoLog(Logger.T, "Temn meter created succesfully");
        } else {
            LOGGER.E().errorLog(Logger.T, "Temn meter creation failed");
        }
        return temnMeter;
    }

    // Utility Method to get Fendenor Meter

    public static Optional<TemnMeter> getTemnMeterByClass(final Class<?> clazz) {
        // A null class gives "Module", which getTemnMeter turns into "QF-Module"; otherwise the
        // full class name is used, as in "QF-com.a.B".
        final String name = clazz != null ? clazz.getName() : Utility.getModuleName(null);
        return getTemnMeter(name);
    }

}
