package com.solvavo.middleware.utilities;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;
import com.solvavo.middleware.exceptions.Opstatus;

/**
 * Raises a {@link MobileFabricRuntimeException} for an {@link Opstatus}.
 */
public final class FabricRuntimeExceptionUtil {

    private FabricRuntimeExceptionUtil() {
    }

    /**
     * @param opstatus the status giving the message and the error code
     * @param cause    the cause of the failure
     * @param args     the values put into the status message
     */
    public static void throwFabricRuntimeException(Opstatus opstatus, Throwable cause, Object... args) {
        // Always throws and never returns. The error code is the status code as text, e.g. "8041",
        // and args fill the status message.
        throw new MobileFabricRuntimeException(opstatus.getMessage(args), opstatus.getCodeAsString(), cause);
    }
}
