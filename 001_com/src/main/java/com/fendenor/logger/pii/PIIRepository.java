package com.fendenor.logger.pii;

import com.fendenor.logger.data.Configuration;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Knows which tag keys carry personal data; their values are masked before they are written. The
 * keys are the comma-separated "temn.logger.pii.keys" configuration.
 */
public class PIIRepository {

    public static final String KEY_PII_KEYS = "temn.logger.pii.keys";
    public static final String MASK = "****";

    public String sanitize(String value, String key) {
        return value != null && piiKeys().contains(key) ? MASK : value;
    }

    private Set<String> piiKeys() {
        String keys = Configuration.getEnv(KEY_PII_KEYS, Configuration.get(KEY_PII_KEYS));
        if (keys == null) {
            return Set.of();
        }
        return Arrays.stream(keys.split(",")).map(String::trim).collect(Collectors.toSet());
    }
}
