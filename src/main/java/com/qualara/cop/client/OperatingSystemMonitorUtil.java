/*
 * Reports the number of cores and the system load as a percentage of the whole machine. On Windows
 * the load comes from a daemon Timer that samples the CPU load every second into a shared volatile
 * field, so getSystemLoadAverage gives 0 until startPerformanceCounters has run. On other systems
 * the MXBean's load average is scaled by the core count on each call. Start and stop are
 * synchronized, so at most one timer exists at a time.
 */
package com.qualara.cop.client;

import java.lang.management.ManagementFactory;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reads the number of cores and the system load of this machine.
 */
public class OperatingSystemMonitorUtil {

	/** The operating system kinds that are measured differently. */
	public enum OSType { WIN, OTHER }

	// Samples the CPU load on Windows.
	private static Timer mPerformanceCounterTimer = null;

	// The CPU load (%) last sampled by the performance counters.
	private static volatile double mCpuLoad = 0.0;

	/**
	 * Returns WIN when os.name starts with "Windows", else OTHER.
	 */
	public static OSType getOSType() {
		return System.getProperty("os.name", "").startsWith("Windows") ? OSType.WIN : OSType.OTHER;
	}

	/**
	 * Returns the number of processors available to the JVM.
	 */
	public static int getTotalNumberOfCores() {
		return Runtime.getRuntime().availableProcessors();
	}

	/**
	 * Returns the system load as a percentage of the machine: on Windows the CPU load last
	 * sampled, elsewhere the load average over the number of cores.
	 */
	public static double getSystemLoadAverage() {
		if (getOSType() == OSType.WIN) {
			return mCpuLoad;
		}
		// Example: a load average of 2.0 on 4 cores gives 2.0 / 4 * 100 = 50; the MXBean's
		// negative value for "not available" carries through as a negative percentage.
		return ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage() / getTotalNumberOfCores() * 100;
	}

	/**
	 * Starts sampling the CPU load once a second.
	 */
	public static synchronized void startPerformanceCounters() {
		// A second start while sampling keeps the running timer instead of adding another.
		if (mPerformanceCounterTimer != null) {
			return;
		}
		final com.sun.management.OperatingSystemMXBean osBean =
			(com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		// Daemon timer, so it does not keep the JVM alive.
		mPerformanceCounterTimer = new Timer(true);
		mPerformanceCounterTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// getSystemCpuLoad gives 0.0 to 1.0, so 0.25 is stored as 25.
				mCpuLoad = osBean.getSystemCpuLoad() * 100;
			}
		}, 0, 1000);
	}

	/**
	 * Stops sampling the CPU load.
	 */
	public static synchronized void stopPerformanceCounters() {
		if (mPerformanceCounterTimer != null) {
			mPerformanceCounterTimer.cancel();
			// A cancelled Timer cannot be rescheduled, so the field is cleared to let a later
			// start create a new one; mCpuLoad keeps its last sample.
			mPerformanceCounterTimer = null;
		}
	}
}
