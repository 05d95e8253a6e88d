/*
 * The Builder turns each MfColumn element into an immutable column description that the JDBC
 * appender reads through the getters. The column's kind is decided in build: timestamp, literal or
 * pattern. Only pattern columns carry a layout and keep the unicode, clob and compress flags;
 * timestamp and literal columns always store those flags as false.
 */
package com.wellato.mobilefabric.logger;

import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderFactory;
import org.apache.logging.log4j.core.config.plugins.PluginConfiguration;
import org.apache.logging.log4j.core.config.plugins.validation.constraints.Required;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * One column of the MFJDBC appender, the MfColumn element: its value is a literal put into the
 * SQL as is, the event timestamp, or the event rendered by a pattern (stored as a string, a CLOB,
 * or gzip-compressed as a BLOB).
 */
@Plugin(name = "MfColumn", category = "Core", printObject = true)
public final class MfColumnConfig {

    private final String columnName;
    private final PatternLayout layout;
    private final String literalValue;
    private final boolean eventTimestamp;
    private final boolean unicode;
    private final boolean clob;
    private final boolean compress;

    /**
     * The constructor is private so that only the Builder creates columns, which keeps the flags
     * matching the column's kind.
     */
    private MfColumnConfig(final String columnName, final PatternLayout layout, final String literalValue,
            final boolean eventTimestamp, final boolean unicode, final boolean clob, final boolean compress) {
        this.columnName = columnName;
        this.layout = layout;
        this.literalValue = literalValue;
        this.eventTimestamp = eventTimestamp;
        this.unicode = unicode;
        this.clob = clob;
        this.compress = compress;
    }

    @PluginBuilderFactory
    public static Builder newBuilder() {
        return new Builder();
    }

    public String getColumnName() {
        return columnName;
    }

    public PatternLayout getLayout() {
        return layout;
    }

    public String getLiteralValue() {
        return literalValue;
    }

    public boolean isEventTimestamp() {
        return eventTimestamp;
    }

    public boolean isUnicode() {
        return unicode;
    }

    public boolean isClob() {
        return clob;
    }

    public boolean isCompress() {
        return compress;
    }

    @Override
    public String toString() {
        // The unicode and clob flags are not shown in this text.
        return "{ name=" + columnName + ", layout=" + layout + ", literal=" + literalValue + ", timestamp="
                + eventTimestamp + ", compress=" + compress + " }";
    }

    /**
     * Builds a column from the MfColumn element's attributes.
     */
    public static class Builder implements org.apache.logging.log4j.core.util.Builder<MfColumnConfig> {

        /**
         * Log4j injects this so the pattern layout resolves converters and lookups against the
         * running configuration.
         */
        @PluginConfiguration
        private Configuration configuration;

        @PluginBuilderAttribute
        @Required(message = "No column name provided")
        private String name;

        @PluginBuilderAttribute
        private String pattern;

        /**
         * Any non-null literal makes a literal column, and the pattern attribute is then ignored.
         */
        @PluginBuilderAttribute
        private String literal;

        @PluginBuilderAttribute
        private boolean isEventTimestamp;

        /**
         * Defaults to true, but the value survives only on pattern columns.
         */
        @PluginBuilderAttribute
        private boolean isUnicode = true;

        @PluginBuilderAttribute
        private boolean isClob;

        @PluginBuilderAttribute
        private boolean isCompress;

        @Override
        public MfColumnConfig build() {
            // A timestamp or literal column takes no pattern; every other column renders one.
            if (isEventTimestamp || literal != null) {
                // If both the timestamp flag and a literal are set, both are stored. For example,
                // isEventTimestamp=true with literal "NOW()" gives timestamp true, literal "NOW()"
                // and no layout.
                return new MfColumnConfig(name, null, literal, isEventTimestamp, false, false, false);
            }
            // withAlwaysWriteExceptions(false) keeps stack traces out of the column unless the
            // pattern itself asks for them.
            final PatternLayout layout = PatternLayout.newBuilder().withPattern(pattern)
                    .withConfiguration(configuration).withAlwaysWriteExceptions(false).build();
            // The literal is null here, so getLiteralValue returning null marks a rendered column.
            return new MfColumnConfig(name, layout, null, false, isUnicode, isClob, isCompress);
        }
    }
}
