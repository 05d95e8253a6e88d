/*
 * Log4j filter plugin, configured with a key attribute, that accepts an event when its level is at
 * least as severe as the level stored under that key in the current thread's ThreadContext.
 * Otherwise it returns NEUTRAL and leaves the decision to the rest of the configuration.
 * DynamicLogManager writes that per-thread level, which lets a single request raise log verbosity
 * for its own thread.
 */
package com.wellato.mobilefabric.logger;

import com.wellato.mobilefabric.util.LogLevelConstants;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.filter.AbstractFilter;
import org.apache.logging.log4j.message.Message;

@Plugin(name = "DynamicLogFilter", category = "Core", elementType = "filter", printObject = true)
public final class DynamicLogFilter extends AbstractFilter
{
    private final String key;

    @PluginFactory
    public static DynamicLogFilter create(@PluginAttribute(value = "key") String key) {
        return new DynamicLogFilter(key);
    }

    private DynamicLogFilter(String key) {
        // On a match the event is accepted, and on a mismatch it is NEUTRAL, so this filter never
        // denies an event.
        super(Filter.Result.ACCEPT, Filter.Result.NEUTRAL);
        if (StringUtils.isBlank(key)) {
            throw new IllegalArgumentException("key cannot be null, empty or blank.");
        }
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public Result filter(LogEvent event) {
        // Every filter overload reduces to the level-only check, so markers, messages and
        // throwables play no part in the decision.
        return this.filter(event.getLevel());
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, Message msg, Throwable t) {
        return this.filter(level);
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, Object msg, Throwable t) {
        return this.filter(level);
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object... params) {
        return this.filter(level);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof DynamicLogFilter) {
            DynamicLogFilter other = (DynamicLogFilter) obj;
            // Two filters are equal when their keys are equal; the match and mismatch results are
            // not compared.
            return this.key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCodeImpl();
        result = prime * result + this.key.hashCode();

        return result;
    }

    @Override
    public String toString() {
        return "key=" + this.key;
    }

    /**
     * For example, if the key holds "DEBUG", an INFO event is more specific than DEBUG and is
     * accepted, while a TRACE event is not and gets NEUTRAL. When the key is unset or unparseable,
     * getThreadContextLevel returns KONY_DEFAULT_OFF_LEVEL, which like OFF always gives NEUTRAL.
     */
    private Result filter(Level level) {
        Level ctxLevel = DynamicLogManager.getThreadContextLevel(this.getKey());
        if ((ctxLevel != Level.OFF) && (ctxLevel != LogLevelConstants.KONY_DEFAULT_OFF_LEVEL)) {
            return level.isMoreSpecificThan(ctxLevel) ? this.onMatch : this.onMismatch;
        }
        else {
            return this.onMismatch;
        }
    }
}
