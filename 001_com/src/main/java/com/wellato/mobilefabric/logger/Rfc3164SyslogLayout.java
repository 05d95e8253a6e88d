package com.wellato.mobilefabric.logger;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.AbstractStringLayout;
import org.apache.logging.log4j.core.net.Facility;
import org.apache.logging.log4j.core.net.Priority;
import org.apache.logging.log4j.core.net.Severity;
import org.apache.logging.log4j.core.util.NetUtils;

/**
 * Syslog layout producing "<PRI>Mmm dd HH:mm:ss host message", with the message rendered by a
 * pattern layout.
 */
@Plugin(name = "Rfc3164SyslogLayout", category = "Core", elementType = "layout", printObject = true)
public final class Rfc3164SyslogLayout extends AbstractStringLayout {

    /**
     * Resolved once at class load; the surrounding spaces separate it from the date and the
     * message.
     */
    private static final String LOCAL_HOSTNAME = ' ' + NetUtils.getLocalHostname() + ' ';

    /**
     * SimpleDateFormat is not thread-safe, so concurrent calls on one layout instance format under
     * its lock.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd HH:mm:ss", Locale.ENGLISH);

    private final Facility facility;

    private final MobileFabricPatternLayout patternLayout;

    /**
     * Creates a Layout using the specified Facility and pattern.
     *
     * @param facility The Facility is used to try to classify the message. May be null.
     * @param charset The character set to use.
     * @param pattern The pattern to apply.
     * @param productName the product name to replace
     */
    private Rfc3164SyslogLayout(final Facility facility, final Charset charset, final String pattern, final String productName) {
        super(charset);
        this.facility = facility;
        patternLayout = MobileFabricPatternLayout.newBuilder().withPattern(pattern).withProductName(productName).withCharset(charset).build();
    }

    /**
     * Creates a layout that formats a {@link org.apache.logging.log4j.core.LogEvent} in conformance with the
     * RFC 3164 specification.
     *
     * @param facility The Facility is used to try to classify the message.
     * @param charset the character set
     * @param pattern The pattern used by each logging event message
     * @param productName the product name to replace
     * @return The RFC 3164 (syslog) layout.
     */
    @PluginFactory
    public static Rfc3164SyslogLayout createLayout(
            @PluginAttribute(value = "facility", defaultString = "LOCAL3") final Facility facility,
            @PluginAttribute(value = "charset", defaultString = "UTF-8") final Charset charset,
            @PluginAttribute(value = "pattern", defaultString = "[%5p][%d{yyyy-MM-dd'T'HH:mm:ss.SSSXXX}]:[%X{X-Kony-RequestId}]:[%X{X-Kony-Device-SessionId}]:[%X{CustomFields}]:[%t]:[%c:%M:%L]:%m%n") final String pattern,
            @PluginAttribute(value = "ProductName") final String productName) {
        return new Rfc3164SyslogLayout(facility, charset, pattern, productName);
    }

    /**
     * Formats a {@link org.apache.logging.log4j.core.LogEvent} in conformance with the RFC 3164 specification.
     */
    @Override
    public String toSerializable(final LogEvent event) {
        final StringBuilder buf = new StringBuilder();
        buf.append('<');
        // The priority value combines facility and severity; for example LOCAL3 (19) with ERROR
        // (3) gives 19 * 8 + 3 = 155.
        buf.append(new Priority(facility, getSeverity(event.getLevel())).getValue());
        buf.append('>');
        addDate(event.getTimeMillis(), buf);
        buf.append(LOCAL_HOSTNAME);
        // The message comes entirely from the pattern layout, so any trailing newline comes from
        // the pattern.
        final String message = patternLayout.toSerializable(event);
        buf.append(message);
        return buf.toString();
    }

    @Override
    public Map<String, String> getContentFormat() {
        final Map<String, String> result = new HashMap<String, String>();
        result.put("structured", "false");
        result.put("formatType", "logfilepatternreceiver");
        result.put("dateFormat", dateFormat.toPattern());
        result.put("format", "<LEVEL>TIMESTAMP PROP(HOSTNAME) MESSAGE");
        return result;
    }

    /**
     * Syslog defines 8 levels and these are mapped from Log4j Level as follows:
     * <table>
     * <th>
     * <td>syslog Level</td>
     * <td>Log4j Level</td></th>
     * <tr>
     * <td>Emergency - system is unusable</td>
     * <td>OFF</td>
     * </tr>
     * <tr>
     * <td>Alert - action must be taken immediately</td>
     * <td>FATAL</td>
     * </tr>
     * <tr>
     * <td>Critical - the system is in critical condition</td>
     * <td> </td>
     * </tr>
     * <tr>
     * <td>Error - error condition</td>
     * <td>ERROR</td>
     * </tr>
     * <tr>
     * <td>Warning - warning condition</td>
     * <td>WARN</td>
     * </tr>
     * <tr>
     * <td>Notice - normal but significant condition</td>
     * <td>INFO</td>
     * </tr>
     * <tr>
     * <td>Informational - informational messages</td>
     * <td>DEBUG</td>
     * </tr>
     * <tr>
     * <td>Debug - debug-level messages</td>
     * <td>TRACE, ALL</td>
     * </tr>
     * </table>
     *
     * @param level The Log4j Level to translate.
     * @return The equivalent Severity.
     */
    static Severity getSeverity(final Level level) {
        switch (level.getStandardLevel()) {
            case DEBUG:
                return Severity.INFO;
            case INFO:
                return Severity.NOTICE;
            case WARN:
                return Severity.WARNING;
            case ERROR:
                return Severity.ERROR;
            case FATAL:
                return Severity.ALERT;
            case OFF:
                return Severity.EMERG;
            // TRACE and ALL, and any other standard level not listed, fall to DEBUG.
            default:
                return Severity.DEBUG;
        }
    }

    // Replaces a leading zero of the day of month with a space.
    void addDate(final long timestamp, final StringBuilder buf) {
        // Index 4 skips the three-letter month and its space, landing on the first digit of the
        // day; "Mar 05 ..." becomes "Mar  5 ...".
        int increment = 4;
        final int index = buf.length() + increment;
        synchronized (dateFormat) {
            buf.append(dateFormat.format(new Date(timestamp)));
        }
        if (buf.charAt(index) == '0') {
            buf.setCharAt(index, ' ');
        }
    }

}
