/*
 * Keeps one context per thread, holding a locale and an optional property lookup that takes a key
 * and a locale. getCurrentContext returns the thread's context, and creates and stores one if none
 * is set, so repeated calls on one thread share it until setCurrentContext or clearCurrentContext
 * runs. Until a supplier is set, getProperty returns null.
 */
package com.fendenor.logger;

import java.util.Locale;
import java.util.Optional;
import java.util.function.BiFunction;

public class LoggerContext {

    private static final ThreadLocal<LoggerContext> currentContext = new ThreadLocal<LoggerContext>();

    private String locale;

    private BiFunction<String, String, String> propertySupplier;

    public static LoggerContext create() {
        return new LoggerContext();
    }

    private LoggerContext() {
        // A default locale with no language gives the tag "und", and in that case the locale falls
        // back to "en".
        setLocale(Locale.getDefault().toLanguageTag().equals("und") ? "en" : Locale.getDefault().toLanguageTag());
    }

    public static LoggerContext getCurrentContext() {
        return Optional.ofNullable(currentContext.get()).orElseGet(() -> {
            LoggerContext newContext = LoggerContext.create();
            currentContext.set(newContext);
            return newContext;
        });
    }

    public static void setCurrentContext(LoggerContext context) {
        currentContext.set(context);
    }

    public static void clearCurrentContext() {
        currentContext.remove();
    }

    public LoggerContext setPropertySupplier(BiFunction<String, String, String> supplier) {
        // A null argument becomes a lookup that answers null for every key.
        this.propertySupplier = Optional.ofNullable(supplier).orElseGet(() -> (key, locale) -> null);
        return this;
    }

    public LoggerContext setLocale(String locale) {
        this.locale = locale;
        return this;
    }

    public String getLocale() {
        return this.locale;
    }

    public String getProperty(String key) {
        return getProperty(key, locale);
    }

    public String getProperty(String key, String locale) {
        return Optional.ofNullable(propertySupplier).map(supplier -> supplier.apply(key, locale)).orElse(null);
    }

}
