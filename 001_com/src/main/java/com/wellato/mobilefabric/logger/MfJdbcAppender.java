/*
 * Log4j appender registered as MFJDBC that passes events to an MfJdbcDatabaseManager, which stores
 * them as table rows; newBuilder() supplies the JdbcAppenderBuilder that creates it.
 */
package com.wellato.mobilefabric.logger;

import java.io.Serializable;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.appender.db.AbstractDatabaseAppender;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderFactory;

@Plugin(name = "MFJDBC", category = "Core", elementType = "appender", printObject = true)
public final class MfJdbcAppender extends AbstractDatabaseAppender<MfJdbcDatabaseManager> {

    private final String description;

    MfJdbcAppender(final String name, final Filter filter, final Layout<? extends Serializable> layout,
            final boolean ignoreExceptions, final MfJdbcDatabaseManager manager) {
        // The null argument passes no extra properties to the base appender.
        super(name, filter, layout, ignoreExceptions, null, manager);
        // Built once here, after super has stored the manager, and returned unchanged by
        // toString().
        this.description = this.getName() + "{ manager=" + this.getManager() + " }";
    }

    @PluginBuilderFactory
    public static <B extends JdbcAppenderBuilder<B>> B newBuilder() {
        return new JdbcAppenderBuilder<B>().asBuilder();
    }

    @Override
    public String toString() {
        return description;
    }

}
