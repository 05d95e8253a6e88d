/*
 * Returns the customerId setting: a system property or environment variable, else null.
 */
package com.fendenor.logger.attributes;

import com.fendenor.logger.data.Configuration;

public class CustomerId {

    public static String get() {
        return Configuration.getEnv("customerId", null);
    }

}
