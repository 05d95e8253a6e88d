package com.fendenor.logger.pii;

import com.fendenor.logger.data.Configuration;

/**
 * Knows which tag keys carry personal data; their values are masked before they are written. The
 * keys are the comma-separated "temn.logger.pii.keys" configuration.
 */
public class PIIRepository {

    public static final String KEY_PII_KEYS = "temn.logger.pii.keys";
    public static final String MASK = "****";

    public String sanitize(String value, String key) {
        String keys = Configuration.getEnv(KEY_PII_KEYS, Configuration.get(KEY_PII_KEYS));
        if (value != null && keys != null) {
            for (String piiKey : keys.split(",")) {
                if (piiKey.trim().equals(key)) {
                    return MASK;
                }
            }
        }
        return value;
    }
}
