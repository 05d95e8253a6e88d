/*
 * Reads host and JVM figures for the CPU/RAM diagnosis. OSHI's SystemInfo supplies CPU load,
 * model, uptime and physical memory, and the platform MXBeans supply OS version, loaded classes,
 * heap and thread counts. The beans and SystemInfo are created once, when the class loads, and
 * every call shares them. Most methods return a string: getCpuModel and getOSVersion return their
 * source's value directly, and getThreadCountByState returns a map.
 */
package com.wellato.mobilefabric.diagnosis.defaults.features.utility;

import java.lang.management.ClassLoadingMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import oshi.SystemInfo;
import oshi.hardware.GlobalMemory;

public final class CpuRamFeatureUtility {

	private static SystemInfo systemInfo = new SystemInfo();
	private static ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
	private static OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
	private static ClassLoadingMXBean classBean = ManagementFactory.getClassLoadingMXBean();
	private static MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
	private static final int FACTOR_HUNDRED = 100;
	private static final int FACTOR_MB = 1048576;
	/**
	 * 6e10 ns is one minute, so the uptime figure is in minutes.
	 */
	private static final long FACTOR_MINUTES = 60000000000L;

	public static Object getCpuUsage() {

		// The load is a fraction from 0 to 1. Multiplying by 100 twice and dividing by 100 once
		// turns it into a percentage, so 0.25 gives "25.0".
		double usage = systemInfo.getHardware().getProcessor().getSystemCpuLoadBetweenTicks();
		usage = (usage * FACTOR_HUNDRED * FACTOR_HUNDRED) / FACTOR_HUNDRED;
		return String.valueOf(usage);
	}

	public static Object getRamUsage() {

		GlobalMemory memory = systemInfo.getHardware().getMemory();
		// Used RAM is total minus available; for example, 8589934592 bytes in use divided by
		// 1048576 gives "8192.0".
		long ramUsage = memory.getTotal() - memory.getAvailable();
		double usageMB = ramUsage / FACTOR_MB;
		return String.valueOf(usageMB);
	}

	public static Object getCpuModel() {

		return systemInfo.getHardware().getProcessor().getIdentifier();
	}

	public static Object getRamSize() {

		long ramSize = systemInfo.getHardware().getMemory().getTotal();
		double sizeMB = ramSize / FACTOR_MB;
		return String.valueOf(sizeMB);
	}

	public static Object getCpuUpTime() {

		// System uptime, converted from seconds to nanoseconds.
		double upTime = TimeUnit.SECONDS.toNanos(systemInfo.getHardware().getProcessor().getSystemUptime());
		// 3600 seconds of uptime becomes 3.6e12 ns, which divided by 6e10 gives "60.0" minutes.
		double upTimeMinutes = upTime / FACTOR_MINUTES;
		return String.valueOf(upTimeMinutes);
	}

	public static Object getOSVersion() {

		return osBean.getVersion();
	}

	public static Object getLoadedClassesCount() {

		int classesLoaded = classBean.getLoadedClassCount();
		return String.valueOf(classesLoaded);
	}

	public static Object getJavaHeapUsage() {

		double heapUsage = memoryBean.getHeapMemoryUsage().getUsed();
		double heapUsageMB = heapUsage / FACTOR_MB;
		return String.valueOf(heapUsageMB);
	}

	public static Object getMaxJavaHeap() {

		// MemoryUsage.getMax returns -1 when no maximum is defined, and that shows up here as a
		// tiny negative megabyte value.
		double maxHeap = memoryBean.getHeapMemoryUsage().getMax();
		double maxHeapMB = maxHeap / FACTOR_MB;
		return String.valueOf(maxHeapMB);
	}

	public static Object getJavaNonHeapUsage() {

		double nonHeapUsage = memoryBean.getNonHeapMemoryUsage().getUsed();
		double nonHeapMB = nonHeapUsage / FACTOR_MB;
		return String.valueOf(nonHeapMB);
	}

	public static Object getJavaMaxNonHeap() {

		// Non-heap memory may have no defined maximum, in which case the -1 from getMax comes out
		// as "-9.5367431640625E-7".
		double maxNonHeap = memoryBean.getNonHeapMemoryUsage().getMax();
		double maxnonHeapMB = maxNonHeap / FACTOR_MB;
		return String.valueOf(maxnonHeapMB);
	}

	public static Object getThreadCount() {

		int threadCount = threadBean.getThreadCount();
		return String.valueOf(threadCount);
	}

	public static Object getPeakThreadCount() {

		int threadCount = threadBean.getPeakThreadCount();
		return String.valueOf(threadCount);
	}

	public static Object getThreadCountByState() {

		int runnableCount = 0;
		int blockedCount = 0;
		int timedWaitingCount = 0;
		int waitingCount = 0;
		int terminatedCount = 0;
		long[] threadIds = threadBean.getAllThreadIds();
		// Each thread id is looked up separately, so a thread that changes state during the loop
		// is counted in whatever state its lookup finds; NEW gets no entry in the result.
		for (long threadId : threadIds) {
			ThreadInfo threadInfo = threadBean.getThreadInfo(threadId);
			// a thread may have ended since its id was collected
			if (threadInfo == null) {
				continue;
			}
			Thread.State state = threadInfo.getThreadState();
			switch (state) {
			case RUNNABLE:
				runnableCount += 1;
				break;
			case BLOCKED:
				blockedCount += 1;
				break;
			case TIMED_WAITING:
				timedWaitingCount += 1;
				break;
			case WAITING:
				waitingCount += 1;
				break;
			case TERMINATED:
				terminatedCount += 1;
			default:
			}

		}
		
		// All five keys are always present, with zero where no thread was seen, for example
		// {RUNNABLE=4, BLOCKED=0, ...}.
		Map<String, Integer> threadCountMap = new HashMap<>();
		threadCountMap.put(Thread.State.RUNNABLE.name(), runnableCount);
		threadCountMap.put(Thread.State.BLOCKED.name(), blockedCount);
		threadCountMap.put(Thread.State.TIMED_WAITING.name(), timedWaitingCount);
		threadCountMap.put(Thread.State.WAITING.name(), waitingCount);
		threadCountMap.put(Thread.State.TERMINATED.name(),terminatedCount);
		return threadCountMap;
	}
	
	private CpuRamFeatureUtility() {

	}
}
