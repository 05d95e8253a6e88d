package com.fendenor.logger.logging.wrapper.log4j2.contextdata;

import com.fendenor.logger.data.Line;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.core.util.ContextDataProvider;

/**
 * Log4j2 context data provider (registered as a service) that adds the tags of the line being
 * written on this thread to each log event's context data.
 */
public class LineContextDataProvider implements ContextDataProvider {

    private static final ThreadLocal<Line> currentLine = new ThreadLocal<>();

    /**
     * Makes the given line the current one and returns the one it replaces.
     */
    public static Line setTagsWithBackup(Line line) {
        Line previous = currentLine.get();
        setTags(line);
        return previous;
    }

    public static void setTags(Line line) {
        if (line == null) {
            currentLine.remove();
        } else {
            currentLine.set(line);
        }
    }

    @Override
    public Map<String, String> supplyContextData() {
        Line line = currentLine.get();
        if (line == null) {
            return Map.of();
        }
        Map<String, String> data = new HashMap<>();
        for (Line.Entry entry : line.getEntries()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                data.put(entry.getKey(), entry.getValue());
            }
        }
        return data;
    }
}
