/*
 * Shared names for the meter code: metric names, the system property that turns meters on, and the
 * gauge key lists.
 */
package com.wellato.mobilefabric.fendenor;

public final class TemnMeterConstants {
	public static final String CPU_USAGE = "CPUUSAGE";
	public static final String TEMN_METER_SUFFIX = "METRIC";
	public static final String CPU_USAGE_STATS = "CPUUSAGESTATS";
	public static final String QF_METER_NAME = "Fabric_Meter";
	/**
	 * Name of the system property read by TemnMeterUtilities.isTemnMeterEnabled; Utility keeps it
	 * under the same name.
	 */
	public static final String ENABLE_TEMN_METER = "ENABLE_TEMN_METER";
	public static final String MEMORY_METRIC = "MEMORY_METRIC";
	public static final String CPU_LOAD = "cpu.load";

	private TemnMeterConstants() {

	}

	public static final String[] MEMORY_GAUGE_KEYS = { "memory.heap.used", "memory.non-heap.used",
			"memory.total.used" };
	public static final String[] THREAD_GAUGE_KEYS = { "thread.blocked.count", "thread.count" };

}
