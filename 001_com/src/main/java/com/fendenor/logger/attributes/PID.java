package com.fendenor.logger.attributes;

import java.lang.management.ManagementFactory;

public class PID {

    private static long pid;

    public static final String PID_KEY = "process.pid";

    /**
     * One might want to access the process ID
     * 
     * @return long process id
     */
    public static long get() {

        // Zero doubles as the "not yet computed" marker, so a real pid of zero would be looked up
        // again on every call.
        if (pid == 0) {
            String processName = ManagementFactory.getRuntimeMXBean().getName();
            String pidStr = processName.split("@")[0];
            // Throws NumberFormatException if the text before '@' is not numeric.
            pid = Long.parseLong(pidStr);
        }
        return pid;
    }

}
