/*
 * Base for log4j plugin builders of pattern-style layouts. The plugin framework fills the
 * annotated fields from configuration, or callers chain the with methods, and subclasses read the
 * values through the protected getters. build() first makes sure a Configuration exists, using a
 * DefaultConfiguration when none was injected, then hands over to the subclass's buildCore(). The
 * subclass also supplies the default pattern.
 */
package com.wellato.mobilefabric.logger;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.DefaultConfiguration;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginConfiguration;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.pattern.RegexReplacement;
import org.apache.logging.log4j.core.util.Builder;

public abstract class MobileFabricPatternLayoutBuilderCore<T> implements Builder<T> {

    @PluginBuilderAttribute
    private String pattern = getDefaultPattern();

    @PluginBuilderAttribute
    private String productName = null;

    /**
     * Injected by the plugin framework when built from a configuration; when built in code, it
     * stays null until build() fills it.
     */
    @PluginConfiguration
    private Configuration configuration = null;

    @PluginElement("Replace")
    private RegexReplacement regexReplacement = null;

    @PluginBuilderAttribute
    private Charset charset = StandardCharsets.UTF_8;

    @PluginBuilderAttribute
    private boolean alwaysWriteExceptions = true;

    @PluginBuilderAttribute
    private boolean noConsoleNoAnsi = false;

    @PluginBuilderAttribute
    private String header = null;

    @PluginBuilderAttribute
    private String footer = null;

    /**
     * Each with method returns this, typed as the base builder, so calls chain in any order before
     * build().
     */
    public MobileFabricPatternLayoutBuilderCore<T> withPattern(final String patternParam) {
        this.pattern = patternParam;
        return this;
    }

    public MobileFabricPatternLayoutBuilderCore<T> withProductName(final String productNameParam) {
        this.productName = productNameParam;
        return this;
    }

    public MobileFabricPatternLayoutBuilderCore<T> withConfiguration(final Configuration configurationParam) {
        this.configuration = configurationParam;
        return this;
    }

    public MobileFabricPatternLayoutBuilderCore<T> withRegexReplacement(
            final RegexReplacement regexReplacementParam) {
        this.regexReplacement = regexReplacementParam;
        return this;
    }

    public MobileFabricPatternLayoutBuilderCore<T> withCharset(final Charset charsetParam) {
        this.charset = charsetParam;
        return this;
    }

    public MobileFabricPatternLayoutBuilderCore<T> withAlwaysWriteExceptions(
            final boolean alwaysWriteExceptionsParam) {
        this.alwaysWriteExceptions = alwaysWriteExceptionsParam;
        return this;
    }

    public MobileFabricPatternLayoutBuilderCore<T> withNoConsoleNoAnsi(final boolean noConsoleNoAnsiParam) {
        this.noConsoleNoAnsi = noConsoleNoAnsiParam;
        return this;
    }

    public MobileFabricPatternLayoutBuilderCore<T> withHeader(final String headerParam) {
        this.header = headerParam;
        return this;
    }

    public MobileFabricPatternLayoutBuilderCore<T> withFooter(final String footerParam) {
        this.footer = footerParam;
        return this;
    }

    /**
     * These protected getters let buildCore() in a subclass read the collected settings.
     */
    protected String getPattern() {
        return pattern;
    }

    protected String getProductName() {
        return productName;
    }

    protected Configuration getConfiguration() {
        return configuration;
    }

    protected RegexReplacement getRegexReplacement() {
        return regexReplacement;
    }

    protected Charset getCharset() {
        return charset;
    }

    protected boolean isAlwaysWriteExceptions() {
        return alwaysWriteExceptions;
    }

    protected boolean isNoConsoleNoAnsi() {
        return noConsoleNoAnsi;
    }

    protected String getHeader() {
        return header;
    }

    protected String getFooter() {
        return footer;
    }

    @Override
    public T build() {
        // buildCore() sees a non-null configuration only because this call runs first.
        setDefaultConfiguration();
        return buildCore();
    }

    /**
     * Protected so a subclass can change how the fallback is chosen; a configuration that is
     * already set is never replaced.
     */
    protected void setDefaultConfiguration() {
        if (configuration == null) {
            configuration = new DefaultConfiguration();
        }
    }

    /**
     * Used only as the initial value of pattern; withPattern or the pattern attribute override it.
     */
    protected abstract String getDefaultPattern();

    /**
     * Creates the product from the settings; build() calls it after the configuration is filled.
     */
    protected abstract T buildCore();

}
