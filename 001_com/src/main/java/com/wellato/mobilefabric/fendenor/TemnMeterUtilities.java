/*
 * Helpers for the meter code that parse metric strings and read the on/off system property.
 */
package com.wellato.mobilefabric.fendenor;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public final class TemnMeterUtilities {

    private TemnMeterUtilities() {}

    public static long convertStringToLong(final String value) {
        // A blank value gives 0. Other values are parsed as a double and truncated, so "12.9"
        // gives 12, and non-numeric text throws NumberFormatException.
        return StringUtils.isBlank(value) ? 0 : Double.valueOf(value).longValue();
    }

    public static boolean isTemnMeterEnabled() {
        final Optional<String> temnMeterStatus = Optional.ofNullable(System.getProperty(TemnMeterConstants.ENABLE_TEMN_METER));
        if (temnMeterStatus.isPresent()) {
            // Boolean.valueOf is true only for "true" in any case; other text gives false.
            return Boolean.valueOf(temnMeterStatus.get());
        }
        return false;
    }

}
