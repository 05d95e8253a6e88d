/*
 * Log4j creates this appender through its Builder. The Builder supplies a default rollover
 * strategy when none is configured, obtains a RollingFileManager for the file and pattern, and
 * initializes it. Each event then goes through append, where the manager may roll the file before
 * the base class writes.
 */
package com.wellato.mobilefabric.logger;

import java.io.Serializable;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractOutputStreamAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;
import org.apache.logging.log4j.core.appender.rolling.RolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.TriggeringPolicy;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderFactory;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.validation.constraints.Required;

/**
 * Rolling file appender registered as the CustomRollingFile plugin: writes to fileName and rolls it
 * into filePattern when the triggering policy fires. Diagnosis reads its file name, file pattern,
 * permissions and layout.
 */
@Plugin(name = "CustomRollingFile", category = "Core", elementType = "appender", printObject = true)
public final class CustomRollingFileAppender extends AbstractOutputStreamAppender<RollingFileManager> {

    /**
     * This is the same text the builder passed to the manager, held here for getFilePattern.
     */
    private final String filePattern;

    private CustomRollingFileAppender(final String name, final Layout<? extends Serializable> layout,
            final Filter filter, final boolean ignoreExceptions, final boolean immediateFlush,
            final Property[] properties, final RollingFileManager manager, final String filePattern) {
        super(name, layout, filter, ignoreExceptions, immediateFlush, properties, manager);
        this.filePattern = filePattern;
    }

    @PluginBuilderFactory
    public static <B extends Builder<B>> B newBuilder() {
        // asBuilder returns the new builder typed as B, so chained setters inherited from the base
        // builder keep returning this subtype.
        return new Builder<B>().asBuilder();
    }

    public String getFilePattern() {
        return filePattern;
    }

    @Override
    public void append(final LogEvent event) {
        // Rolls the file first when the policy says so, then writes the event to the current file.
        getManager().checkRollover(event);
        super.append(event);
    }

    /**
     * Builds the appender from the CustomRollingFile element.
     */
    public static class Builder<B extends Builder<B>> extends AbstractOutputStreamAppender.Builder<B>
            implements org.apache.logging.log4j.core.util.Builder<CustomRollingFileAppender> {

        @PluginBuilderAttribute
        @Required(message = "No file name provided")
        private String fileName;

        @PluginBuilderAttribute
        @Required(message = "No file pattern provided")
        private String filePattern;

        /**
         * True by default, so an existing file is extended; false makes the manager truncate it
         * when opening.
         */
        @PluginBuilderAttribute
        private boolean append = true;

        /**
         * When true, the file is created at the first write instead of when the manager is built.
         */
        @PluginBuilderAttribute
        private boolean createOnDemand;

        /**
         * A POSIX permission text such as "rw-r-----". It is handed to the manager together with
         * the owner and group.
         */
        @PluginBuilderAttribute
        private String filePermissions;

        @PluginBuilderAttribute
        private String fileOwner;

        @PluginBuilderAttribute
        private String fileGroup;

        @PluginElement("Policy")
        @Required(message = "No triggering policy provided")
        private TriggeringPolicy policy;

        @PluginElement("Strategy")
        private RolloverStrategy strategy;

        @Override
        public CustomRollingFileAppender build() {
            // Without a Strategy element, a DefaultRolloverStrategy bound to this configuration is
            // used, so the manager always receives a strategy.
            if (strategy == null) {
                strategy = DefaultRolloverStrategy.newBuilder().withConfig(getConfiguration()).build();
            }
            final Layout<? extends Serializable> layout = getOrCreateLayout();
            // This call gives null when the manager cannot be created for the file.
            final RollingFileManager manager = RollingFileManager.getFileManager(fileName, filePattern, append,
                    isBufferedIo(), policy, strategy, null, layout, getBufferSize(), isImmediateFlush(),
                    createOnDemand, filePermissions, fileOwner, fileGroup, getConfiguration());
            // Returning null makes Log4j treat the appender as not built, so no half-made appender
            // is registered.
            if (manager == null) {
                return null;
            }
            // This must run before the first append so that the triggering policy is set up
            // against this manager.
            manager.initialize();
            return new CustomRollingFileAppender(getName(), layout, getFilter(), isIgnoreExceptions(),
                    isImmediateFlush(), getPropertyArray(), manager, filePattern);
        }
    }
}
