package com.wellato.mobilefabric.throttle;

import java.util.function.Function;

public final class Throttles {
	/**
	 * Sentinel meaning unlimited; check skips counting entirely, so no map entry is made for such
	 * identifiers.
	 */
	public final static int NO_LIMIT = -1;
	/**
	 * The standard HTTP status for too many requests.
	 */
	public final static int HTTP_ERROR_CODE = 429;
	
	private static final String CONTACT_ADMIN =
			" Please contact your administrator for more details.";
	
	/**
	 * Every format uses {0} for the identifier and {1} for the window start time, matching the
	 * arguments Throttle passes to MessageFormat.
	 */
	public static final String IP_EXCEPTION_MESSAGE_FORMAT = "Rate Limit per IP has been exceeded by" +
			" the address {0} at {1}."
			+ CONTACT_ADMIN;
	
	public static final String SERVICE_EXCEPTION_MESSAGE_FORMAT = "Total Rate Limit has been exceeded" +
			" for service {0} at {1}."
			+ CONTACT_ADMIN;
	
	public static final String APP_EXCEPTION_MESSAGE_FORMAT = "Application Limit has been exceeded" +
			" for application {0} at {1}."
			+ CONTACT_ADMIN;
	
	public static final String TENANT_EXCEPTION_MESSAGE_FORMAT = "Tenant Limit has been exceeded" +
			" for tenant {0} at {1}."
			+ CONTACT_ADMIN;
	
	public static final String GLOBAL_OPERATION_EXCEPTION_MESSAGE_FORMAT = "Global Rate Limit has been" +
			" exceeded for operation {0} at {1}."
			+ CONTACT_ADMIN;
	
	public static final String GLOBAL_IP_EXCEPTION_MESSAGE_FORMAT = "Global Rate Limit per IP has been" +
			" exceeded by the address {0} at {1}."
			+ CONTACT_ADMIN;
	
	/**
	 * No throttling is performed.
	 */
	public static <T> Throttle<T> newNoLimit() {
		// The empty format is never used because a NO_LIMIT throttle never throws.
		return new FixedLimitThrottle<T>("", NO_LIMIT);
	}
	
	/**
	 * Throttle has a same limit which is set by the argument <code>fixedLimitPerMinute</code>.
	 * Exception messages are built from <code>exceptionMessageFormat</code>.
     */
    public static <T> Throttle<T> newFixedLimit(String exceptionMessageFormat, int fixedLimitPerMinute) {
        // A limit of 0 rejects every call; NO_LIMIT disables counting.
        return new FixedLimitThrottle<T>(exceptionMessageFormat, fixedLimitPerMinute);
    }
	
    /**
     * Throttle can have different limits for the different values of T as Function the argument limitSupplier
     * Exception messages are built from <code>exceptionMessageFormat</code>.
     */
    public static <T> Throttle<T> newVariableLimit(String exceptionMessageFormat,
            Function<T, Integer> limitSupplier) {
        // The supplier is asked on every check, so limits can change between calls; returning
        // NO_LIMIT skips throttling for that identifier.
        return new VariableLimitThrottle<T>(exceptionMessageFormat, limitSupplier);
    }
    
	private Throttles() {
		// no instantiation
	}
}
