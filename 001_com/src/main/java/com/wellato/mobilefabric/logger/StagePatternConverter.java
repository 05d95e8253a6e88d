package com.wellato.mobilefabric.logger;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.pattern.ConverterKeys;
import org.apache.logging.log4j.core.pattern.LogEventPatternConverter;

/**
 * Pattern converter for %stage or %s, printing a stage name picked by the package of the logger
 * name.
 */
@Plugin(name = "StageConverter", category = "Converter")
@ConverterKeys({ "stage", "s" })
public final class StagePatternConverter extends LogEventPatternConverter {

    // The map is not synchronized, so addStage must not run alongside logging in other threads.
    private static final Map<String, String> PACKAGE_TO_STAGE = new HashMap<String, String>();

    // Static, so one fallback name is shared by all converter instances.
    private static String customStageName = "";

    /**
     * Obtains an instance of pattern converter.
     *
     * @param options
     *            options, may be null.
     * @return instance of pattern converter.
     */
    public static StagePatternConverter newInstance(final String[] options) {
        // Options are ignored; every instance behaves the same.
        return new StagePatternConverter("stage", "stage");
    }

    /**
     * Maps a package to a stage name.
     * 
     * @param pckg
     *            package
     * @param stage
     *            stage
     */
    public static void addStage(final String pckg, final String stage) {
        PACKAGE_TO_STAGE.put(pckg, stage);
    }

    /**
     * Sets the stage name used when no stage is mapped to the logger's package.
     * 
     * @param customStageName
     *            custom stage name
     */
    public static void setCustomStageName(final String customStageName) {
        StagePatternConverter.customStageName = customStageName;
    }

    @Override
    public void format(final LogEvent event, final StringBuilder toAppendTo) {
        toAppendTo.append(getStage(event));
    }

    private StagePatternConverter(final String name, final String style) {
        super(name, style);
    }

    private static String getStage(final LogEvent event) {
        final String loggerName = event.getLoggerName();
        final int index = StringUtils.lastIndexOf(loggerName, ".");
        // The package is everything before the last dot; a name with no dot, or only a leading
        // dot, is used whole.
        final String pckg = index > 0 ? StringUtils.substring(loggerName, 0, index) : loggerName;
        final String stageName = PACKAGE_TO_STAGE.get(pckg);
        // Blank mapped stages count as unmapped and give the fallback name.
        return StringUtils.isNotBlank(stageName) ? PACKAGE_TO_STAGE.get(pckg) : customStageName;
    }

}
