/*
 * Collects the settings of an MFJDBC appender and turns them into an MfJdbcAppender. The log4j
 * plugin framework fills the annotated fields, or callers use the chained setters. build() asks
 * MfJdbcDatabaseManager for a manager under a name that spells out every setting. It then wraps
 * that manager in an appender with the inherited name, filter and ignore-exceptions flag. The
 * self-typed parameter B lets each setter return the concrete builder type through asBuilder().
 */
package com.wellato.mobilefabric.logger;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.appender.db.jdbc.ConnectionSource;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.validation.constraints.Required;
import org.apache.logging.log4j.core.util.Assert;
import org.apache.logging.log4j.core.util.Builder;

class JdbcAppenderBuilder<B extends JdbcAppenderBuilder<B>> extends AbstractAppender.Builder<B>
        implements Builder<MfJdbcAppender> {

    /**
     * The plugin validator requires this source; the manager opens a fresh connection from it in
     * each connectAndStart.
     */
    @PluginElement("ConnectionSource")
    @Required(message = "No ConnectionSource provided")
    private ConnectionSource connectionSource;

    @PluginBuilderAttribute
    private int bufferSize;

    @PluginElement("Layout")
    private Layout<? extends Serializable> layout;

    @PluginBuilderAttribute
    @Required(message = "No table name provided")
    private String tableName;

    @PluginElement("ColumnConfigs")
    private MfColumnConfig[] columnConfigs;

    public B setConnectionSource(final ConnectionSource inputConnectionSource) {
        connectionSource = inputConnectionSource;
        return asBuilder();
    }

    public B setBufferSize(final int inputBufferSize) {
        bufferSize = inputBufferSize;
        return asBuilder();
    }

    @Override
    public B setLayout(final Layout<? extends Serializable> inputLayout) {
        layout = inputLayout;
        return asBuilder();
    }

    public B setTableName(final String inputTableName) {
        tableName = inputTableName;
        return asBuilder();
    }

    public B setColumnConfigs(final MfColumnConfig... inputColumnConfigs) {
        columnConfigs = inputColumnConfigs;
        return asBuilder();
    }

    @Override
    public MfJdbcAppender build() {
        // A null or empty array of column configs yields no appender, rather than an INSERT with
        // an empty column list.
        if (Assert.isEmpty(columnConfigs)) {
            return null;
        }
        // The manager is looked up by this name, which includes every setting, so appenders with
        // identical settings share one manager and any change gives a new one.
        String managerName = "JdbcManager{" +
                "name=" + getName() +
                ", bufferSize=" + bufferSize +
                ", tableName=" + tableName +
                ", columnConfigs=" + Arrays.toString(columnConfigs) +
                '}';
        MfJdbcDatabaseManager manager = MfJdbcDatabaseManager.getJdbcDatabaseManager(
                managerName, bufferSize, layout, connectionSource, tableName, columnConfigs);
        // A null manager also yields a null appender.
        return manager == null ? null : new MfJdbcAppender(getName(), getFilter(), layout, isIgnoreExceptions(),
                manager);
    }

}
