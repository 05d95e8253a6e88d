/*
 * Adapts Log4j 2 to the logging facade: it hands out cached Logger wrappers per product and name,
 * keeps an optional Log4j configuration file per product, and exposes Log4j-backed marker and MDC
 * factories. When the configured logger mode is either OpenTelemetry mode (compared ignoring
 * case), init also rebuilds an OTLP log export pipeline and passes it to the custom appender. A
 * logger requested before its product's file is registered through init comes from the default
 * Log4j context. It stays cached that way until one of the reset methods removes it.
 */
package com.fendenor.logger.logging.wrapper.log4j2;

import com.fendenor.logger.attributes.Hostname;
import com.fendenor.logger.attributes.PID;
import com.fendenor.logger.data.Configuration;
import com.fendenor.logger.logging.facade.AbstractLoggerFactory;
import com.fendenor.logger.logging.facade.AbstractMDC;
import com.fendenor.logger.logging.facade.AbstractMarkerFactory;
import com.fendenor.logger.logging.facade.Logger;
import com.fendenor.logger.logging.facade.LoggerEngine;
import com.fendenor.logger.logging.helpers.Util;
import com.fendenor.opentelemetry.appender.CustomOpentelemetryAppender;

import io.opentelemetry.api.GlobalOpenTelemetry;
import io.opentelemetry.api.OpenTelemetry;
import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.exporter.otlp.logs.OtlpGrpcLogRecordExporter;
import io.opentelemetry.sdk.OpenTelemetrySdk;
import io.opentelemetry.sdk.logs.LogRecordProcessor;
import io.opentelemetry.sdk.logs.SdkLoggerProvider;
import io.opentelemetry.sdk.logs.export.BatchLogRecordProcessor;
import io.opentelemetry.sdk.logs.export.LogRecordExporter;
import io.opentelemetry.sdk.resources.Resource;
import io.opentelemetry.semconv.trace.attributes.SemanticAttributes;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

public class Log4jLoggerEngine implements LoggerEngine {

    private static final String ENGINE_NAME = "log4j";
    /**
     * Cache of created loggers keyed "product_name", shared by every thread that calls getLogger.
     */
    private ConcurrentMap<String, Logger> loggerMap = new ConcurrentHashMap<String, Logger>();
    /**
     * Maps a product name to the Log4j configuration file its loggers are built from; getLogger
     * uses the file only while it exists on disk.
     */
    private ConcurrentHashMap<String, File> loggerConfigMap = new ConcurrentHashMap<String, File>();
    private AbstractLoggerFactory loggerFactory = new LoggerFactoryLog4j2();
    private AbstractMarkerFactory markerFactory = new MarkerFactoryLog4j2();
    private AbstractMDC mdc = new MDCLog4j2();
    /**
     * Shared by every engine instance; each run of initOpenTelemetryAppender shuts down the
     * previous provider and replaces it.
     */
    private static SdkLoggerProvider loggerProvider;

    static {
        // Runs once when the class loads: in either OpenTelemetry mode it clears the globally
        // registered OpenTelemetry and registers a new SDK instance carrying the current static
        // provider.
        String logMode = Configuration.get("temn.logger.mode");
        if (("MODE_OPENTELEMETRY".equalsIgnoreCase(logMode) || "MODE_OPENTELEMETRY_MDC".equalsIgnoreCase(logMode))) {
            GlobalOpenTelemetry.resetForTest();
            OpenTelemetrySdk.builder().setLoggerProvider(loggerProvider).buildAndRegisterGlobal();
        }
    }


    @Override
    public String getName() {
        return ENGINE_NAME;
    }

    @Override
    public void init(String sProduct, File configFile) {
        // Registers the file only for a product with no entry, or whose registered file no longer
        // exists, so the first existing file wins: init("app", a) then init("app", b) keeps a
        // while a is on disk. A null product skips registration, but the OpenTelemetry step below
        // still runs.
        if (sProduct != null && (!loggerConfigMap.containsKey(sProduct) ||
                (loggerConfigMap.containsKey(sProduct) && !loggerConfigMap.get(sProduct).exists()))) {
            loggerConfigMap.put(sProduct, configFile);
        }
        String logMode = Configuration.get("temn.logger.mode");
        if ("MODE_OPENTELEMETRY".equalsIgnoreCase(logMode) || "MODE_OPENTELEMETRY_MDC".equalsIgnoreCase(logMode)) {
            initOpenTelemetryAppender();
        }
    }

    public static void initOpenTelemetryAppender() {

        // Flushing before shutdown pushes records still queued in the old pipeline out through its
        // exporter before the provider is discarded.
        if (loggerProvider != null) {
            loggerProvider.forceFlush();
            loggerProvider.shutdown();
        }

        LogRecordExporter logRecordExporter = OtlpGrpcLogRecordExporter.builder()
                .setEndpoint("http://" + Configuration.get("temn.logger.exporter.host") + ":" + Configuration.get("temn.logger.exporter.port"))
                .build();

        // Records are exported every 200 ms in batches of at most 512, with up to 2048 waiting in
        // the queue and 30 s allowed per export; records arriving while the queue is full are
        // dropped.
        LogRecordProcessor logRecordProcessor = BatchLogRecordProcessor.builder(logRecordExporter).setScheduleDelay(200, TimeUnit.MILLISECONDS)
                .setMaxQueueSize(2048).setMaxExportBatchSize(512).setExporterTimeout(30, TimeUnit.SECONDS).build();

        Resource resource =
                Resource.getDefault()
                        .merge(
                                Resource.create(
                                        Attributes.builder()
                                                .put(SemanticAttributes.NET_HOST_NAME, Hostname.get())
                                                .put("process.pid", Long.toString(PID.get()))
                                                .put("service.name", "TEMN")
                                                .build()));

        loggerProvider = SdkLoggerProvider.builder()
                .addLogRecordProcessor(logRecordProcessor)
                .setResource(resource)
                .build();

        // This instance is not registered globally; only the custom appender receives it.
        OpenTelemetry opentelemetry = OpenTelemetrySdk.builder()
                .setLoggerProvider(loggerProvider)
                .build();

        CustomOpentelemetryAppender.registerOpentelemetry(opentelemetry);
    }

    @Override
    public AbstractLoggerFactory getLoggerFactory() {
        return this.loggerFactory;
    }

    @Override
    public AbstractMarkerFactory getMarkerFactory() {
        return this.markerFactory;
    }

    @Override
    public AbstractMDC getMDC() {
        return this.mdc;
    }

    @Override
    public Logger getLogger(String productName, String name) {
        // Check whether we have already created this logger
        String sMappedName = productName + "_" + name;
        // For example, product "app" and name "db" give the key "app_db".
        Logger logger = loggerMap.get(sMappedName);
        if (logger != null) {
            return logger;
        }

        // if not, then we create an entry for it
        Logger newInstance = null;
        // The file must still exist at lookup time; otherwise the logger comes from the default
        // Log4j context.
        if (loggerConfigMap.containsKey(productName) && loggerConfigMap.get(productName).exists()) {
            newInstance = loggerFactory.getLogger(name, loggerConfigMap.get(productName));
        } else {
            newInstance = loggerFactory.getLogger(name);
        }

        // Print out in order to analyze which loggers are 'active'
        Util.debugInternal("LoggerFactory.getLogger(" + sMappedName + ")", newInstance);
        // Two threads may both build a logger for the same key; putIfAbsent keeps whichever was
        // stored first and returns it to both callers, so the cache holds one instance per key.
        Logger oldInstance = loggerMap.putIfAbsent(sMappedName, newInstance);
        return oldInstance == null ? newInstance : oldInstance;
    }

    @Override
    public void reset() {
        // Replaces the factories and the MDC wrapper and empties both maps; the static
        // OpenTelemetry provider is left as it is.
        loggerFactory = new LoggerFactoryLog4j2();
        mdc = new MDCLog4j2();
        markerFactory = new MarkerFactoryLog4j2();
        loggerMap.clear();
        loggerConfigMap.clear();
    }


    @Override
    public void reset(String sProduct) {
        // Logger keys are "product_name", so the product's loggers are those with its prefix.
        loggerMap.keySet().removeIf(key -> key.startsWith(sProduct + "_"));
        // Dropping the config entry lets a later init register a different file for this product.
        loggerConfigMap.remove(sProduct);
    }

}
