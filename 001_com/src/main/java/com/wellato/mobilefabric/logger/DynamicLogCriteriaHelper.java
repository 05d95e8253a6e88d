/*
 * Builds DynamicLogCriteria from JSON in which each key is a Log4j level name and each value is an
 * array of match values. The result is what DynamicLogManager.add stores.
 */
package com.wellato.mobilefabric.logger;

import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.util.JSONReaderArray;
import com.wellato.mobilefabric.util.JSONReaderObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Level;

public final class DynamicLogCriteriaHelper
{
    private static final Logger LOGGER = Logger.getLogger(DynamicLogCriteriaHelper.class);

    /**
     * Only keys that name a level in Level.values() are read, so any other keys are ignored. A
     * RuntimeException stops the parsing, but the values added before it are kept in the returned
     * criteria.
     */
    public static DynamicLogCriteria parseAndBuild(String criteriaName, String criteriaJson) {
        DynamicLogCriteria criteria = DynamicLogCriteria.create(criteriaName);
        try {
            if (StringUtils.isNotBlank(criteriaJson)) {
                JSONReaderObject jsonObj = JSONReaderObject.parse(criteriaJson);
                for (Level level : Level.values()) {
                    JSONReaderArray values = jsonObj.getArray(level.toString());
                    if (values != null) {
                        for (int i = 0; i < values.size(); i++) {
                            criteria.add(values.getString(i), level.toString());
                        }
                    }
                }
            }
        }
        catch (RuntimeException e) {
            // The failure is logged and swallowed, so a caller never sees a parse error.
            LOGGER.W().warnLog(Logger.T, "Ignoring errror during parsing DynamicLogCriteria. JSON= {}", criteriaJson, e);
        }
        return criteria;
    }

    public static DynamicLogCriteria buildClientOverrideLogCriteria(String criteriaName, boolean enableOverride) {
        // Each level name maps to itself, so a client value such as "debug" matches and selects
        // DEBUG. With override disabled the JSON is empty, the criteria has no entries, and match
        // always returns null.
        String enableJson = "{\"FATAL\":[\"FATAL\"],\"ERROR\":[\"ERROR\"],\"WARN\":[\"WARN\"],\"INFO\":[\"INFO\"],\"DEBUG\":[\"DEBUG\"],\"TRACE\":[\"TRACE\"]}";
        return parseAndBuild(criteriaName, enableOverride ? enableJson : StringUtils.EMPTY);
    }

    private DynamicLogCriteriaHelper() {
        // Private ctor.
    }
}
