/*
 * Named lookup table from a match value to a Log4j level name, which decides what level applies
 * when a request value matches. Keys are compared without regard to case, and add checks that a
 * level name exists before storing it, so match only ever returns a known level name or null.
 */
package com.wellato.mobilefabric.logger;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Level;

public final class DynamicLogCriteria
{
    private final String name;
    private final Map<String, String> matchValues;

    public static DynamicLogCriteria create(String criteriaName) {
        return new DynamicLogCriteria(criteriaName);
    }

    private DynamicLogCriteria(String criteriaName) {
        if (StringUtils.isBlank(criteriaName)) {
            throw new IllegalArgumentException("criteriaName cannot be null, empty or blank.");
        }
        this.name = criteriaName;
        // Because the ordering ignores case, "abc" and "ABC" are the same key, and a later add
        // with either spelling replaces the earlier level.
        this.matchValues = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }

    public String getName() {
        return name;
    }

    /**
     * Callers get a read-only view, so the only way to change the entries is through add.
     */
    public Map<String, String> getMatchValues() {
        return Collections.unmodifiableMap(matchValues);
    }

    public DynamicLogCriteria add(String matchValue, String matchLevel) {
        if (StringUtils.isBlank(matchValue)) {
            throw new IllegalArgumentException("matchValue cannot be null, empty or blank.");
        }
        if (StringUtils.isBlank(matchLevel)) {
            throw new IllegalArgumentException("matchLevel cannot be null, empty or blank.");
        }

        // Levels are stored in upper case (root locale) so they match Level names, e.g. "debug" is
        // stored as "DEBUG".
        matchLevel = matchLevel.toUpperCase(Locale.ROOT);
        // Rejects unknown level names
        Level.valueOf(matchLevel);
        // A duplicate match value overwrites the earlier level.
        matchValues.put(matchValue, matchLevel);
        return this;
    }

    /**
     * A blank input returns null without a lookup, and an unmatched value also returns null.
     */
    public String match(String matchValue) {
        if (StringUtils.isBlank(matchValue)) {
            return null;
        }
        return matchValues.get(matchValue);
    }

    @Override
    public String toString() {
        // Only the number of entries is printed, not the values themselves.
        return this.name + "[values=" + this.matchValues.size() + "]";
    }
}
