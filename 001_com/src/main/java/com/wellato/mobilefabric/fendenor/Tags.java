/*
 * Collects key/value tags grouped by label and flattens them into Line.Entry objects for the
 * logger calls. add returns this so calls chain, and each build call makes a new list from the
 * current contents.
 */
package com.wellato.mobilefabric.fendenor;

import com.fendenor.logger.data.Line;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class Tags {
    private Map<String, List<Pair<String, String>>> tags = new HashMap<String, List<Pair<String, String>>>();
    private static Predicate<String> isStringEmpty = value -> StringUtils.isBlank(value);

    public Tags add(final String label, final String key, final String value) {
        // Pairs with a blank key or value are dropped silently. The label is not checked, so a
        // null label becomes its own key.
        if (isStringEmpty.test(key) || isStringEmpty.test(value)) {
            return this;
        }
        final Pair<String, String> keyValuePair = new ImmutablePair<>(key, value);
        List<Pair<String, String>> existingPairs = null;
        if (tags.containsKey(label)) {
            existingPairs = tags.get(label);
        } else {
            existingPairs = new ArrayList<>();
        }
        existingPairs.add(keyValuePair);
        tags.put(label, existingPairs);
        return this;
    }

    public List<Line.Entry> build() {
        final List<Line.Entry> resultTags = new ArrayList<>();
        final Line tempLine = new Line();
        // Entry is an inner class, so one Line serves as the enclosing instance for all entries.
        // Labels come out in HashMap order, while pairs under a label keep insertion order,
        // duplicates included.
        tags.forEach((label, keyValuePairs) -> keyValuePairs.forEach(keyValuePair -> resultTags
                .add(tempLine.new Entry(label, keyValuePair.getLeft(), keyValuePair.getRight()))));
        return resultTags;
    }

}
