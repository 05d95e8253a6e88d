package com.fendenor.opentelemetry.appender;

import static com.fendenor.logger.ConstantKeyLogger.ELASTICSEARCH_DATE_FORMAT;
import static com.fendenor.logger.ConstantKeyLogger.ELASTICSEARCH_INDEX_SUFFIX;
import static com.fendenor.logger.ConstantKeyLogger.EXCEPTION_MESSAGE;
import static com.fendenor.logger.ConstantKeyLogger.EXCEPTION_STACKTRACE;
import static com.fendenor.logger.ConstantKeyLogger.EXCEPTION_TYPE;
import static com.fendenor.logger.ConstantKeyLogger.LINE_NUMBER;
import static com.fendenor.logger.ConstantKeyLogger.MAP_MESSAGE_KEY;
import static com.fendenor.logger.ConstantKeyLogger.METHOD_NAME;

import com.fendenor.logger.logging.wrapper.log4j2.MessageUtil;

import io.opentelemetry.api.OpenTelemetry;
import io.opentelemetry.api.common.AttributesBuilder;
import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.logs.LogRecordBuilder;
import io.opentelemetry.api.logs.Severity;

import java.io.Serializable;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.message.MapMessage;

/**
 * Log4j2 appender that sends each event as an OpenTelemetry log record through the instance
 * handed in by {@link #registerOpentelemetry}; until one is registered, events are dropped.
 * Map message entries and the event's context data become record attributes.
 */
@Plugin(name = "CustomOpentelemetryAppender", category = "Core", elementType = Appender.ELEMENT_TYPE, printObject = true)
public class CustomOpentelemetryAppender extends AbstractAppender {

    private static final DateTimeFormatter INDEX_DATE = DateTimeFormatter.ofPattern(ELASTICSEARCH_DATE_FORMAT)
            .withZone(ZoneOffset.UTC);
    private static volatile OpenTelemetry openTelemetry;

    protected CustomOpentelemetryAppender(String name, Filter filter, Layout<? extends Serializable> layout) {
        super(name, filter, layout, true, Property.EMPTY_ARRAY);
    }

    @PluginFactory
    public static CustomOpentelemetryAppender createAppender(@PluginAttribute("name") String name,
            @PluginElement("Filter") Filter filter, @PluginElement("Layout") Layout<? extends Serializable> layout) {
        return new CustomOpentelemetryAppender(name, filter, layout);
    }

    public static void registerOpentelemetry(OpenTelemetry instance) {
        openTelemetry = instance;
    }

    @Override
    public void append(LogEvent event) {
        OpenTelemetry otel = openTelemetry;
        if (otel == null) {
            return;
        }
        LogRecordBuilder record = otel.getLogsBridge().get(event.getLoggerName()).logRecordBuilder()
                .setTimestamp(event.getTimeMillis(), TimeUnit.MILLISECONDS)
                .setSeverity(severity(event.getLevel().intLevel()))
                .setSeverityText(event.getLevel().name());
        String body = MessageUtil.getBodyMessage(event.getMessage());
        if (body != null) {
            record.setBody(body);
        }
        AttributesBuilder attributes = Attributes.builder();
        if (event.getMessage() instanceof MapMessage) {
            ((MapMessage<?, ?>) event.getMessage()).getData().forEach((key, value) -> {
                if (!MAP_MESSAGE_KEY.equals(key) && value != null) {
                    attributes.put(key, String.valueOf(value));
                }
            });
        }
        event.getContextData().forEach((key, value) -> {
            if (value != null) {
                attributes.put(key, String.valueOf(value));
            }
        });
        Throwable thrown = event.getThrown();
        if (thrown != null) {
            attributes.put(EXCEPTION_TYPE, thrown.getClass().getName());
            if (thrown.getMessage() != null) {
                attributes.put(EXCEPTION_MESSAGE, thrown.getMessage());
            }
            attributes.put(EXCEPTION_STACKTRACE, ExceptionUtils.getStackTrace(thrown));
        }
        StackTraceElement source = event.getSource();
        if (source != null) {
            attributes.put(LINE_NUMBER, String.valueOf(source.getLineNumber()));
            attributes.put(METHOD_NAME, source.getMethodName());
        }
        attributes.put(ELASTICSEARCH_INDEX_SUFFIX, INDEX_DATE.format(Instant.ofEpochMilli(event.getTimeMillis())));
        record.setAllAttributes(attributes.build()).emit();
    }

    /**
     * Log4j levels run from FATAL (100) to TRACE (600).
     */
    private static Severity severity(int intLevel) {
        if (intLevel <= 100) {
            return Severity.FATAL;
        } else if (intLevel <= 200) {
            return Severity.ERROR;
        } else if (intLevel <= 300) {
            return Severity.WARN;
        } else if (intLevel <= 400) {
            return Severity.INFO;
        } else if (intLevel <= 500) {
            return Severity.DEBUG;
        }
        return Severity.TRACE;
    }
}
