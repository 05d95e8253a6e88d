/*
 * Returns the text after '@' in the JVM runtime MXBean name. It is computed on the first call and
 * then kept in a static field.
 */
package com.fendenor.logger.attributes;

import java.lang.management.ManagementFactory;

public class Hostname {

    private static String hostname;

    public static String get() {
        if (hostname == null) {
            String processName = ManagementFactory.getRuntimeMXBean().getName();
            hostname = processName.split("@")[1];
        }
        return hostname;
    }
}
