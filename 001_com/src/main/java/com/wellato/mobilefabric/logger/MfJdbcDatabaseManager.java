/*
 * Buffers log events and writes them as rows through one INSERT statement, built once from the
 * column configs, on a JDBC connection opened for each write cycle. The factory turns the configs
 * into the SQL text and one Column per '?' placeholder. The base manager's cycle calls
 * connectAndStart, then writeInternal per event, then commitAndClose, and these share the
 * connection and statement fields. startupInternal probes the database once for batch support and
 * its auto-commit value. A single scheduled thread also calls flush() every 15 seconds, so
 * buffered events are written on a timer as well.
 */
package com.wellato.mobilefabric.logger;

import com.wellato.mobilefabric.util.NamedThreadFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.ManagerFactory;
import org.apache.logging.log4j.core.appender.db.AbstractDatabaseManager;
import org.apache.logging.log4j.core.appender.db.jdbc.ConnectionSource;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.core.util.Closer;

public final class MfJdbcDatabaseManager extends AbstractDatabaseManager {

    private static final int FLUSH_DURATION_IN_SECS = 15;
    private static final int DELAY_IN_START_OF_EXE_SVC_IN_SECS = 5;
    /**
     * One factory instance, holding no state, serves every call to getJdbcDatabaseManager.
     */
    private static final JdbcDatabaseManagerFactory INSTANCE = new JdbcDatabaseManagerFactory();

    private final ScheduledExecutorService executorService;
    private final List<Column> columns;
    private final ConnectionSource connectionSource;
    private final String sqlStatement;

    /**
     * connection and statement exist only from connectAndStart until commitAndClose; null means no
     * cycle is open.
     */
    private Connection connection;
    private PreparedStatement statement;
    /**
     * Set by startupInternal; when false, each event is executed at once instead of being added to
     * a batch.
     */
    private boolean isBatchSupported;
    /**
     * Cleared the first time the driver rejects setNClob; after that, all later CLOB columns use
     * setClob without retrying.
     */
    private boolean isUnicodeSupportedForClob = true;
    private boolean isUnicodeSupportedForString = true;
    /**
     * The connection's auto-commit value seen at startup, restored on each writing connection
     * after commit.
     */
    private boolean autoCommit;

    private MfJdbcDatabaseManager(final String name, final int bufferSize, final ConnectionSource connectionSource,
            final String sqlStatement, final List<Column> columns) {
        super(name, bufferSize);
        this.connectionSource = connectionSource;
        this.sqlStatement = sqlStatement;
        this.columns = columns;
        // The timer starts in the constructor, independent of startupInternal, and only
        // shutdownInternal stops it.
        this.executorService = Executors.newSingleThreadScheduledExecutor(
                new NamedThreadFactory("KONY-FABRIC-JDBC-THREAD-POOL-", true));
        this.executorService.scheduleAtFixedRate(this::flushOnTimer,
                delayInStartOfExecutorService(),
                FLUSH_DURATION_IN_SECS, TimeUnit.SECONDS);
    }

    @Override
    protected void startupInternal() throws Exception {
        try {
            connection = connectionSource.getConnection();
            autoCommit = connection.getAutoCommit();
            final DatabaseMetaData metaData = connection.getMetaData();
            // Batch support is read once here, and the writing connections are treated the same
            // way.
            isBatchSupported = metaData.supportsBatchUpdates();
        } finally {
            // This connection only probes settings; the connections that write rows come from
            // connectAndStart.
            Closer.closeSilently(connection);
        }
    }

    @Override
    protected boolean shutdownInternal() {
        executorService.shutdown();
        return true;
    }

    @Override
    protected void connectAndStart() {
        try {
            connection = connectionSource.getConnection();
            // Auto-commit is turned off so all rows of one cycle are committed together in
            // commitAndClose.
            connection.setAutoCommit(false);
            statement = connection.prepareStatement(sqlStatement);
        } catch (final Exception e) {
            LOGGER.error("Cannot write logging event or flush buffer; Jdbc manager cannot connect to the database.",
                    e);
            // Without a statement nothing commits or closes this connection, so it is closed here.
            Closer.closeSilently(connection);
        }
    }

    @Override
    protected void writeInternal(final LogEvent event, final Serializable serializable) {
        // Skips the event when connectAndStart failed or the manager is stopped, instead of
        // throwing.
        if (isConnectionClosed()) {
            LOGGER.error("Cannot write logging event; Jdbc manager not connected to the database.");
            return;
        }
        try {
            // JDBC parameters are 1-based and follow the order of columns, which matches the order
            // of '?' placeholders; configs with a literal value take no index.
            int i = 1;
            for (final Column column : columns) {
                writeColumn(i++, column, event);
            }
            // Batched rows run in commitAndClose; otherwise the row runs now but stays uncommitted
            // until then.
            if (isBatchSupported) {
                statement.addBatch();
            } else {
                final int updateCount = statement.executeUpdate();
                if (updateCount == 0) {
                    LOGGER.error("No records inserted in database table for log event in Jdbc manager.");
                }
            }
        } catch (final Exception e) {
            // Errors are logged per event, so one bad row does not stop the rest of the cycle.
            LOGGER.error("Failed to insert record for log event in Jdbc manager: " + e.getMessage(), e);
        }
    }

    @Override
    protected boolean commitAndClose() {
        if (isConnectionClosed()) {
            LOGGER.error("Cannot commit logging event; Jdbc manager not connected to the database.");
            return false;
        }
        // The fields are cleared before committing, so a failed commit still leaves the manager
        // marked as not connected at the next check.
        final Connection tempConnection = connection;
        final PreparedStatement tempStatement = statement;
        connection = null;
        statement = null;
        try {
            if (isBatchSupported) {
                tempStatement.executeBatch();
            }
            // Commits both the batched rows and rows already executed one by one.
            tempConnection.commit();
            return true;
        } catch (final Exception e) {
            LOGGER.error("Failed to commit transaction logging event or flushing buffer.", e);
            return false;
        } finally {
            try {
                // Restores the auto-commit value seen at startup before the connection is closed.
                tempConnection.setAutoCommit(autoCommit);
                tempStatement.clearBatch();
            } catch (Exception e) {
                LOGGER.warn("Failed to clear batch.", e);
            }
            Closer.closeSilently(tempStatement);
            Closer.closeSilently(tempConnection);
        }
    }

    public static MfJdbcDatabaseManager getJdbcDatabaseManager(final String name, final int bufferSize,
            final Layout<? extends Serializable> layout, final ConnectionSource connectionSource, final String tableName,
            final MfColumnConfig[] customColumnConfigs) {
        // Managers are looked up by name, which the builder derives from all of its settings.
        return AbstractDatabaseManager.getManager(name,
                new FactoryData(bufferSize, layout, connectionSource, tableName, customColumnConfigs), getFactory());
    }

    static InputStream getCompressedStream(final String data) {
        // Blank text yields null, so the BLOB parameter is set to null instead of to a compressed
        // empty stream.
        if (StringUtils.isBlank(data)) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length());
            // Closing the GZIP stream writes its trailer, which is why the bytes are taken from
            // bos only after this block.
            try (GZIPOutputStream gzip = new GZIPOutputStream(bos)) {
                gzip.write(data.getBytes());
            }
            final byte[] compressed = bos.toByteArray();
            return new ByteArrayInputStream(compressed);
        } catch (IOException e) {
            LOGGER.error("Failed to compress the stream.", e);
            return null;
        }
    }

    // Seconds until a few seconds past the next full minute, so timed flushes start near a minute boundary.
    private static long delayInStartOfExecutorService() {
        final Calendar now = Calendar.getInstance();
        // For example, at 10:20:42 this gives 60 - 42 + 5 = 23 seconds, so the first flush runs at
        // 10:21:05 and then every 15 seconds.
        return Duration.ofMinutes(1).getSeconds() - now.get(Calendar.SECOND) + DELAY_IN_START_OF_EXE_SVC_IN_SECS;
    }

    private static JdbcDatabaseManagerFactory getFactory() {
        return INSTANCE;
    }

    private void writeColumn(final int columnIndex, final Column column, final LogEvent event)
            throws Exception {
        // Only the first matching flag applies, tested in the order timestamp, compress, CLOB; if
        // none matches, the value is bound as a string.
        if (column.isEventTimestamp) {
            statement.setTimestamp(columnIndex, new Timestamp(event.getTimeMillis()));
        } else if (column.isCompress) {
            // The layout output is gzipped and bound as a BLOB stream.
            statement.setBlob(columnIndex, getCompressedStream(column.layout.toSerializable(event)));
        } else if (column.isClob) {
            // The driver reads the reader when the row is executed, so it is left open here.
            final StringReader reader = new StringReader(column.layout.toSerializable(event));
            if (isUnicodeSupportedForClob && column.isUnicode) {
                try {
                    // The first SQLFeatureNotSupportedException falls back to setClob for this
                    // value and clears the flag for all later ones.
                    statement.setNClob(columnIndex, reader);
                } catch (SQLFeatureNotSupportedException snse) {
                    statement.setClob(columnIndex, reader);
                    isUnicodeSupportedForClob = false;
                }
            } else {
                statement.setClob(columnIndex, reader);
            }
        } else {
            String value = column.layout.toSerializable(event);
            // Blank layout output is stored as SQL NULL, for example a pattern that renders only
            // spaces.
            value = StringUtils.isBlank(value) ? null : value;
            if (isUnicodeSupportedForString && column.isUnicode) {
                try {
                    statement.setNString(columnIndex, value);
                } catch (SQLFeatureNotSupportedException snse) {
                    statement.setString(columnIndex, value);
                    isUnicodeSupportedForString = false;
                }
            } else {
                statement.setString(columnIndex, value);
            }
        }
    }

    private void flushOnTimer() {
        try {
            // Exceptions are caught here because an exception escaping a scheduleAtFixedRate task
            // cancels all its later runs.
            flush();
        } catch (final Exception e) {
            LOGGER.error("Exception occured while flushing the data.", e);
        }
    }

    private boolean isConnectionClosed() {
        try {
            // Any failure while checking counts as closed, so callers skip writing instead of
            // using a broken connection.
            return !isRunning() || connection == null || statement == null || connection.isClosed()
                    || statement.isClosed();
        } catch (final Exception e) {
            LOGGER.warn("Exception occured while checking connection.", e);
            return true;
        }
    }

    /**
     * One Column exists per '?' placeholder and tells writeColumn how to bind that parameter.
     */
    private final static class Column {

        private final PatternLayout layout;
        private final boolean isEventTimestamp;
        private final boolean isUnicode;
        private final boolean isClob;
        private final boolean isCompress;

        private Column(final PatternLayout layout, final boolean isEventTimestamp,
                final boolean isUnicode, final boolean isClob, final boolean isCompress) {
            this.layout = layout;
            this.isEventTimestamp = isEventTimestamp;
            this.isUnicode = isUnicode;
            this.isClob = isClob;
            this.isCompress = isCompress;
        }

    }

    /**
     * Carries the builder's settings into the factory; the base data class keeps bufferSize and
     * layout.
     */
    private final static class FactoryData extends AbstractDatabaseManager.AbstractFactoryData {
        private final MfColumnConfig[] customColumnConfigs;
        private final ConnectionSource connectionSource;
        private final String tableName;

        protected FactoryData(final int bufferSize, final Layout<? extends Serializable> layout,
                final ConnectionSource connectionSource, final String tableName,
                final MfColumnConfig[] customColumnConfigs) {
            super(bufferSize, layout);
            this.connectionSource = connectionSource;
            this.tableName = tableName;
            this.customColumnConfigs = customColumnConfigs;
        }
    }

    private static final class JdbcDatabaseManagerFactory
            implements ManagerFactory<MfJdbcDatabaseManager, FactoryData> {
        @Override
        public MfJdbcDatabaseManager createManager(final String name, final FactoryData data) {
            final StringBuilder columnPart = new StringBuilder();
            final StringBuilder valuePart = new StringBuilder();
            final List<Column> columns = new ArrayList<>();
            int i = 0;
            // For example, configs time (event timestamp), msg (layout) and app (literal 'mf') on
            // table LOGS give INSERT INTO LOGS (time,msg,app) VALUES (?,?,'mf') and two Columns,
            // bound as parameters 1 and 2.
            for (final MfColumnConfig config : data.customColumnConfigs) {
                // Commas go before every entry except the first.
                if (i++ > 0) {
                    columnPart.append(',');
                    valuePart.append(',');
                }
                columnPart.append(config.getColumnName());
                if (config.getLiteralValue() != null) {
                    // The literal text goes into the SQL verbatim and takes no parameter.
                    valuePart.append(config.getLiteralValue());
                } else {
                    columns.add(new Column(config.getLayout(), config.isEventTimestamp(),
                            config.isUnicode(), config.isClob(), config.isCompress()));
                    valuePart.append('?');
                }
            }
            final String sqlStatement = "INSERT INTO " + data.tableName + " (" + columnPart + ") VALUES (" + valuePart
                    + ')';
            return new MfJdbcDatabaseManager(name, data.getBufferSize(), data.connectionSource, sqlStatement, columns);
        }
    }

}
