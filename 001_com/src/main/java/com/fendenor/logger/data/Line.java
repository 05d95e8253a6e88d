/*
 * Holds an ordered list of log tags and renders them as text; each tag is a value with an optional
 * key and label. Tags can be appended or inserted at the front, and null values are dropped.
 * flatten joins entries with the configured separator, quotes them, and passes keyed values
 * through the PII repository. flattenVanillaLogging emits only the values, in braces.
 */
package com.fendenor.logger.data;

import com.fendenor.logger.logging.facade.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Line {

    /**
     * Needs an enclosing Line to be created. Only the three-argument constructor sets a label; the
     * others leave it null.
     */
    public class Entry {
        String key;
        String value;
        String label;

        public Entry(String label, String key, String value) {
            this.label = label;
            this.key = key;
            this.value = value;
        }

        public Entry(String key, String value) {
            this.key = key;
            this.value = value;
        }

        /**
         * A keyless entry is flattened as a bare quoted value, with no key= prefix and no
         * sanitizing.
         */
        public Entry(String value) {
            this.key = null;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public String toString() {
            // Shows key and value only. A keyless entry prints its key as "null".
            return "\"" + key + "\"=\"" + value + "\"";
        }

    };

    private ArrayList<Entry> tags = new ArrayList<Entry>();

    public Line() {
    }

    /**
     * Values go through String.valueOf. A null value adds nothing, so there may be fewer entries
     * than tag calls.
     */
    public Line tag(String label, String key, Object value) {
        if (value != null) {
            String strValue = String.valueOf(value);
            Entry item = new Entry(label, key, strValue);
            tags.add(item);
        }
        return this;
    }

    public Line tag(String key, Object value) {
        if (value != null) {
            String strValue = String.valueOf(value);
            Entry item = new Entry(key, strValue);
            tags.add(item);
        }
        return this;
    }

    /**
     * Repeated calls come out reversed: tagToFront("a",1).tagToFront("b",2) yields b before a.
     */
    public Line tagToFront(String key, Object value) {
        if (value != null) {
            String strValue = String.valueOf(value);
            Entry item = new Entry(key, strValue);
            tags.add(0, item);
        }
        return this;
    }

    /**
     * Appends a value without a key.
     * 
     * @param text
     * @return this line
     */
    public Line tag(String text) {
        if (text != null) {
            tags.add(new Entry(text));
        }
        return this;
    }

    /**
     * Inserts a value without a key at the front.
     * 
     * @param text
     * @return this line
     */
    public Line tagToFront(String text) {
        if (text != null) {
            Entry item = new Entry(text);
            tags.add(0, item);
        }
        return this;
    }

    /**
     * @return unmodifiable view of entries
     */
    public List<Entry> getEntries() {
        // The view wraps the live list, so later tag calls show through it.
        return Collections.unmodifiableList(tags);
    }

    @Override
    public String toString() {
        return "[" + tags + "]";
    }

    /**
     * 
     * @param key
     *            is a key whose value is needed
     * @return the value for the given key (if found)
     */
    public String getValue(String key) {
        // The key must be non-null. With duplicate keys the first match wins, and keyless entries
        // never match.
        for (Entry entry : tags) {
            if (key.equals(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Example: entries level=INFO and msg=hi give "{INFO} {hi} ", with a trailing space.
     */
    public String flattenVanillaLogging() {
        StringBuilder buffer = new StringBuilder();

        for (Entry entry : tags) {
            buffer.append("{");
            buffer.append(entry.getValue());
            buffer.append("}");
            buffer.append(" ");
        }

        return buffer.toString();
    }

    public String flatten() {

        StringBuilder buffer = new StringBuilder();

        // The separator is read from Configuration on every call. It defaults to "," and
        // Configuration.set can change it.
        String configuredSeparator = Configuration.get("com.fendenor.logger.line.tag.separator");
        boolean firstTag = true;

        for (Entry entry : tags) {
            String separator;
            // No separator goes before the first entry.
            if (firstTag) {
                separator = "";
                firstTag = false;
            } else {
                separator = configuredSeparator;
            }

            String key = entry.getKey();
            String value = entry.getValue();
            String label = entry.getLabel();

            // Double quotes would clash with the quoting of the output
            String message = value.replaceAll("\"", "'");

            // Any exception while writing this entry, such as from sanitize, is swallowed. The
            // entry may end up partly written or missing, and flattening goes on with the next
            // entry.
            try {
                // Quoted label prefix
                if (label != null) {
                    // The label is written with its separator and a colon, so the key that follows
                    // must not get another separator.
                    buffer.append(separator).append("\"").append(label).append("\"").append(":");
                }

                // Build the value, sanitized for keyed entries
                if (key != null) {
                    message = LoggerFactory.getPIIRepository().sanitize(message, key);
                    // A trailing colon means a label was just written. Example: label L, key k,
                    // value v, followed by key k2, value w, gives "L":k="v",k2="w".
                    if (buffer.toString().endsWith(":")) {
                        buffer.append(key).append("=").append("\"").append(message).append("\"");
                    } else {
                        buffer.append(separator).append(key).append("=").append("\"").append(message).append("\"");
                    }
                } else {
                    buffer.append(separator).append("\"").append(message).append("\"");
                }

            } catch (Exception e) {
            }

        }
        return buffer.toString();
    }
}
