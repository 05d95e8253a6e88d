/*
 * Wraps a standard PatternLayout built from the same builder settings and post-processes its
 * output. Each event is rendered by the inner layout. When a product name is set, every standalone
 * QF token in the text is replaced by it. Header, footer, content format and the need for location
 * come from the inner layout, so the wrapper behaves like it toward appenders.
 */
package com.wellato.mobilefabric.logger;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderFactory;
import org.apache.logging.log4j.core.layout.AbstractStringLayout;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * Pattern layout that renders the event with a log4j pattern and, when a product name is
 * configured, writes it in place of the default product name "QF" that the dimension loggers put
 * into each line.
 */
@Plugin(name = "MobileFabricPatternLayout", category = "Core", elementType = "layout", printObject = true)
public final class MobileFabricPatternLayout extends AbstractStringLayout {

    /**
     * The word boundaries leave QF inside longer words such as "QFX" or "AQF" unchanged, while "QF
     * " or "[QF]" match.
     */
    private static final Pattern DEFAULT_PRODUCT_NAME = Pattern.compile("\\bQF\\b");

    private final PatternLayout patternLayout;

    /**
     * The product name as a replacement text, or null when none is configured.
     */
    private final String productNameReplacement;

    private MobileFabricPatternLayout(final Builder builder) {
        // The base class gets no header or footer serializers; getHeader and getFooter take them
        // from the inner layout instead.
        super(builder.getConfiguration(), builder.getCharset(), null, null);
        // quoteReplacement escapes $ and \, so a name like "A$1" is inserted literally rather than
        // read as a group reference.
        this.productNameReplacement = StringUtils.isBlank(builder.getProductName()) ? null
                : Matcher.quoteReplacement(builder.getProductName());
        this.patternLayout = PatternLayout.newBuilder().withPattern(builder.getPattern())
                .withConfiguration(builder.getConfiguration()).withRegexReplacement(builder.getRegexReplacement())
                .withCharset(builder.getCharset()).withAlwaysWriteExceptions(builder.isAlwaysWriteExceptions())
                .withNoConsoleNoAnsi(builder.isNoConsoleNoAnsi()).withHeader(builder.getHeader())
                .withFooter(builder.getFooter()).build();
    }

    @PluginBuilderFactory
    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toSerializable(final LogEvent event) {
        final String text = patternLayout.toSerializable(event);
        // With no name configured the text is returned unchanged. With product name "Acme", "QF
        // INFO start" becomes "Acme INFO start".
        return productNameReplacement == null ? text
                : DEFAULT_PRODUCT_NAME.matcher(text).replaceAll(productNameReplacement);
    }

    @Override
    public boolean requiresLocation() {
        // Reports whether the inner pattern uses location converters, so Log4j captures caller
        // location only when needed.
        return patternLayout.requiresLocation();
    }

    @Override
    public byte[] getHeader() {
        return patternLayout.getHeader();
    }

    @Override
    public byte[] getFooter() {
        return patternLayout.getFooter();
    }

    @Override
    public Map<String, String> getContentFormat() {
        return patternLayout.getContentFormat();
    }

    @Override
    public String toString() {
        // Gives the conversion pattern, not the product name.
        return patternLayout.getConversionPattern();
    }

    /**
     * Builds the layout from the MobileFabricPatternLayout element; the pattern defaults to "%m%n".
     */
    public static class Builder extends MobileFabricPatternLayoutBuilderCore<MobileFabricPatternLayout> {

        @Override
        protected String getDefaultPattern() {
            return PatternLayout.DEFAULT_CONVERSION_PATTERN;
        }

        @Override
        protected MobileFabricPatternLayout buildCore() {
            return new MobileFabricPatternLayout(this);
        }
    }
}
