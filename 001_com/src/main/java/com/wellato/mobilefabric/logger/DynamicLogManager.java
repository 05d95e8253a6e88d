/*
 * Raises the log level per thread through named criteria. matchAndSetLevel looks a value up in one
 * criterion, records the matched level in ThreadContext under the criterion's name, and keeps
 * under the filter key the most verbose level matched so far, which DynamicLogFilter reads.
 * resetCriteriaLevel undoes one criterion and recomputes the filter key from the levels still
 * recorded, and resetLevel clears every key this manager knows of. The criteria map is filled only
 * through add, while the level entries live in the calling thread's ThreadContext.
 */
package com.wellato.mobilefabric.logger;

import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.util.LogLevelConstants;

import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.ThreadContext;

public final class DynamicLogManager
{
    public static final String LOG_LEVEL_OVERRIDE_HEADER_NAME = "X-Kony-Log-Level-Override";
    public static final String LOG_LEVEL_OVERRIDE_CRITERIA_NAME = "KONY_LOGFILTER_LOG_LEVEL_OVERRIDE";
    private static final Logger LOGGER = Logger.getLogger(DynamicLogManager.class);

    private final String filterKey;
    private final Map<String, DynamicLogCriteria> criteriaMap;

    public static DynamicLogManager create(String filterKey) {
        return new DynamicLogManager(filterKey);
    }

    private DynamicLogManager(String filterKey) {
        if (StringUtils.isBlank(filterKey)) {
            throw new IllegalArgumentException("filterKey cannot be null, empty or blank.");
        }
        this.filterKey = filterKey;
        // Criteria names are compared without regard to case, so adding a second criteria with the
        // same name replaces the first.
        this.criteriaMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        LOGGER.D().debugLog(Logger.T, "DynamicLogManager created. Filter key: {}", filterKey);
    }

    public String getFilterKey() {
        return filterKey;
    }

    public DynamicLogManager add(DynamicLogCriteria criteria) {
        if (criteria == null) {
            throw new IllegalArgumentException("criteria cannot be null.");
        }
        this.criteriaMap.put(criteria.getName(), criteria);
        LOGGER.I().infoLog(Logger.T, "Added criteria: {}", criteria);
        return this;
    }

    public DynamicLogManager add(String criteriaName, String criteriaJson) {
        // Parse problems never raise an exception here; they give an empty or partial criteria
        // instead.
        return add(DynamicLogCriteriaHelper.parseAndBuild(criteriaName, criteriaJson));
    }

    public void matchAndSetLevel(String criteriaName, String matchValue) {
        if (StringUtils.isBlank(criteriaName)) {
            throw new IllegalArgumentException("criteriaName cannot be null, empty or blank.");
        }

        DynamicLogCriteria criteria = this.criteriaMap.get(criteriaName);
        if (criteria != null) {
            String matchLevel = criteria.match(matchValue);
            if (StringUtils.isNotBlank(matchLevel)) {
                Level level = Level.toLevel(matchLevel, LogLevelConstants.KONY_DEFAULT_OFF_LEVEL);
                // The criterion's own level is recorded even when it does not change the filter
                // level, so that resetCriteriaLevel can recompute the filter level later.
                ThreadContext.put(criteriaName, matchLevel);
                // The filter level only ever becomes more verbose. For example, if the filter key
                // holds INFO, a DEBUG match changes it to DEBUG, while a WARN match leaves it at
                // INFO. When no filter level is set, the comparison is against
                // KONY_DEFAULT_OFF_LEVEL.
                if (level.isLessSpecificThan(getThreadContextLevel(this.filterKey))) {
                    ThreadContext.put(this.filterKey, matchLevel);
                    LOGGER.D().debugLog(Logger.T, "Log level changed to {} for criteria {}", matchLevel, criteriaName);
                }
                else {
                    LOGGER.D().debugLog(Logger.T, "No change in log level as it is already {}", level);
                }
            }
            else {
                LOGGER.D().debugLog(Logger.T, "The value for criteria did not match. Criteria name: {}", criteriaName);
            }
        }
        else {
            LOGGER.D().debugLog(Logger.T, "No criteria found. Criteria name: {}", criteriaName);
        }
    }

    public void resetCriteriaLevel(String criteriaName) {
        if (StringUtils.isBlank(criteriaName)) {
            throw new IllegalArgumentException("criteriaName cannot be null, empty or blank.");
        }
        String criteriaLevel = ThreadContext.get(criteriaName);
        if (StringUtils.isNotBlank(criteriaLevel)) {
            LOGGER.D().debugLog(Logger.T, "Resetting level to default for criteria {}", criteriaName);
            ThreadContext.remove(criteriaName);
            String filterLevel = ThreadContext.get(filterKey);
            // A recompute happens only when the removed criterion was the one that set the filter
            // level, judged by an exact string comparison of the level names.
            if (criteriaLevel.equals(filterLevel)) {
                LOGGER.D().debugLog(Logger.T, "Recomputing filter level after resetting level for criteria {}", criteriaName);
                ThreadContext.remove(filterKey);
                // The filter key is removed first, so each criterion that still has a recorded
                // level is compared against an ever more verbose value, and the loop ends on the
                // most verbose of them. The reset criterion has already been removed, so it reads
                // as the default level.
                for (String otherCriteriaName : criteriaMap.keySet()) {
                    Level level = getThreadContextLevel(otherCriteriaName);
                    if (level.isLessSpecificThan(getThreadContextLevel(filterKey))) {
                        ThreadContext.put(filterKey, level.toString());
                        LOGGER.D().debugLog(Logger.T, "Log level changed to {} after resetting criteria {}",
                                ThreadContext.get(filterKey), criteriaName);
                    }
                }
            }
        }
    }

    /**
     * This removes the filter key and every registered criterion's key for the current thread
     * only.
     */
    public void resetLevel() {
        LOGGER.D().debugLog(Logger.T, "Resetting level to default");
        ThreadContext.remove(this.filterKey);
        for (String criteriaName : criteriaMap.keySet()) {
            ThreadContext.remove(criteriaName);
        }
    }

    /**
     * A missing key or an unknown level name falls back to KONY_DEFAULT_OFF_LEVEL instead of
     * throwing.
     */
    public static Level getThreadContextLevel(String key) {
        return Level.toLevel(ThreadContext.get(key), LogLevelConstants.KONY_DEFAULT_OFF_LEVEL);
    }
}
