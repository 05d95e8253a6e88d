/*
 * Collects one set of named metric values in a map and renders them as a JSON object string. The
 * typed setters store strings, booleans, longs and doubles directly. Dates and timestamps are
 * parsed with a given or detected SimpleDateFormat pattern and stored as the string re-formatted
 * with that same pattern. The nested ISO enum detects a timestamp's pattern by testing candidate
 * patterns in order. Null or blank inputs, unknown patterns and parse failures raise
 * MetricsException with an Opstatus code.
 */
package com.solvavo.middleware.metrics;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.exceptions.MetricsException;
import com.solvavo.middleware.exceptions.Opstatus;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class KonyCustomMetricsDataSet implements Serializable
{
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(KonyCustomMetricsDataSet.class);

    /**
     * getTimestampFormat tests the constants in declaration order, so their order decides which
     * pattern wins when more than one would match.
     */
    private static enum ISO
    {
        DATE("yyyy-MM-dd") {
            @Override
            boolean formatMatched(String value)
            {
                // DATE never matches, so getTimestampFormat never returns the plain date pattern.
                // Plain dates come in only through setMetricsDate.
                return false;
            }
        },
        DATE_TIME("yyyy-MM-dd HH:mm:ss") {
            @Override
            boolean formatMatched(String value)
            {
                // Matches on length alone: any 19-character value, e.g. "2020-01-02 13:04:05",
                // selects this pattern.
                return (getFormat().length() == value.length());
            }
        },
        DATE_TIME_ZONE("yyyy-MM-dd HH:mm:ssz") {
            @Override
            boolean formatMatched(String value)
            {
                boolean isFormatMatched = false;
                // Whether parsing succeeds is the only test. A ParseException is logged as a
                // warning and counts as no match.
                DateFormat dateFormat = new SimpleDateFormat(getFormat());
                try
                {
                    dateFormat.parse(value);
                    isFormatMatched = true;
                }
                catch (ParseException e)
                {
                    LOGGER.W().warnLog(Logger.T, "Date format parsing exeption for the format: yyyy-MM-dd HH:mm:ssz ", e.getMessage());
                }
                return isFormatMatched;
            }
        },
        DATE_TIME_PLUS_ZULU("yyyy-MM-dd HH:mm:ssXXX") {
            @Override
            boolean formatMatched(String value)
            {
                // Index 19 is the first character after a 19-character "yyyy-MM-dd HH:mm:ss"
                // prefix, where the sign of a "+hh:mm" offset sits (25 characters in all).
                int plusIndex = 19;
                return ((value.length() == 25) && (value.indexOf('+') == plusIndex));
            }
        },
        /**
         * Same pattern as DATE_TIME_PLUS_ZULU. A separate constant exists only to apply a
         * different match rule for a negative offset.
         */
        DATE_TIME_MINUS_ZULU("yyyy-MM-dd HH:mm:ssXXX") {

            @Override
            boolean formatMatched(String value)
            {
                int minusIndex = 19;
                // lastIndexOf is used because the date part also contains '-' characters; only an
                // offset minus of a 25-character value can be the last one at index 19.
                return ((value.length() == 25) && (value.lastIndexOf('-') == minusIndex));
            }
        };

        private final String format;

        private ISO(String format)
        {
            this.format = format;
        }

        String getFormat()
        {
            return format;
        }

        abstract boolean formatMatched(String value);

        /**
         * Returns the first matching pattern or null when none matches; the value must be non-null
         * because the match rules call value.length(). For example, "2020-01-02 13:04:05" is
         * caught by DATE_TIME and yields "yyyy-MM-dd HH:mm:ss".
         */
        static String getTimestampFormat(String timeStamp)
        {
            for (ISO dateTime : ISO.values())
            {
                if (dateTime.formatMatched(timeStamp))
                {
                    return dateTime.getFormat();
                }
            }
            return null;
        }
    }

    /**
     * Holds String, Boolean, Long or Double values. Dates are stored as formatted strings, and
     * each key keeps only its latest value.
     */
    private final Map<String, Object> metricsMap = new HashMap<>();

    public void setMetricsString(String key, String value) throws MetricsException
    {
        // Only null is rejected; an empty or blank string is stored as given.
        if (value == null)
        {
            throw new MetricsException(Opstatus.METRICS_VALUE_NULL, key);
        }
        metricsMap.put(key, value);
    }

    public void setMetricsBoolean(String key, boolean value)
    {
        metricsMap.put(key, value);
    }

    public void setMetricsLong(String key, long value)
    {
        metricsMap.put(key, value);
    }

    public void setMetricsDouble(String key, double value)
    {
        metricsMap.put(key, value);
    }

    public void setMetricsDate(String key, Date date) throws MetricsException
    {
        if (date == null)
        {
            throw new MetricsException(Opstatus.METRICS_DATE_NULL);
        }

        // The yyyy-MM-dd pattern drops the time of day, so only the calendar date of the given
        // Date is kept.
        SimpleDateFormat formatter = new SimpleDateFormat(ISO.DATE.getFormat());

        String dateValue = getDateString(
                date,
                formatter);

        metricsMap.put(
                key,
                dateValue);

    }

    /**
     * @param dateStr yyyy-MM-dd
     */
    public void setMetricsDate(String key, String dateStr) throws MetricsException
    {
        setMetricsDateOrTimestamp(
                key,
                dateStr,
                ISO.DATE.getFormat(),
                Opstatus.METRICS_DATEPARSE_ERROR);
    }

    public void setMetricsDate(String key, String dateStr, String format) throws MetricsException
    {
        setMetricsDateOrTimestamp(
                key,
                dateStr,
                format,
                Opstatus.METRICS_DATEPARSE_ERROR);
    }

    public void setMetricsTimestamp(String key, String value) throws MetricsException
    {
        // The null or blank check must come before the pattern lookup, because ISO's match rules
        // call value.length(). When no pattern matches, the null format leads to METRICS_TS_ERROR.
        throwIfDateOrTSIsNull(value);
        setMetricsDateOrTimestamp(
                key,
                value,
                ISO.getTimestampFormat(value),
                Opstatus.METRICS_TS_ERROR);
    }

    public void setMetricsTimestamp(String key, String value, String pattern) throws MetricsException
    {
        // With a caller-supplied pattern, a blank pattern or a parse failure is reported as
        // METRICS_TSPARSE_ERROR instead of METRICS_TS_ERROR.
        setMetricsDateOrTimestamp(
                key,
                value,
                pattern,
                Opstatus.METRICS_TSPARSE_ERROR);
    }

    public Object get(String key)
    {
        return metricsMap.get(key);
    }

    public boolean remove(String key)
    {
        // The setters never store null, so true means the key was present.
        return metricsMap.remove(key) != null;
    }

    public int size()
    {
        return metricsMap.size();
    }

    /**
     * Builds the JSON by hand. Keys and string values are quoted and escaped as JSON strings.
     * Strings shaped like "[...]" are written raw as arrays.
     */
    @Override
    public String toString()
    {

        // Entries come out in HashMap order, so key order is not fixed. Setting "a" to "x" and "n"
        // to 3L produces {"a":"x","n":3} or {"n":3,"a":"x"}.
        StringBuilder bufferStr = new StringBuilder("{");
        final String colon = ":";
        final String comma = ",";

        boolean first = true;
        for (Map.Entry<String, Object> entry : this.metricsMap.entrySet())
        {

            if (first)
                first = false;
            else
                bufferStr.append(comma);

            bufferStr.append(JSONObject.quote(entry.getKey())).append(colon);
            Object value = entry.getValue();
            // strings holding a json array are written unquoted
            if (value instanceof String && (!isJSONArray(value)))
            {
                bufferStr.append(JSONObject.quote((String) value));
            }
            else
            {
                // Booleans, Longs and Doubles are written through their toString. Strings that
                // isJSONArray accepts are written without quotes.
                bufferStr.append(value);
            }

        }

        bufferStr.append("}");
        return bufferStr.toString();
    }

    /**
     * A null date means the current time, and a null formatter means the yyyy-MM-dd HH:mm:ss
     * pattern.
     */
    public static String getDateString(Date date, SimpleDateFormat formatter)
    {

        if (date == null)
        {
            date = new Date();
        }

        if (formatter == null)
        {
            formatter = new SimpleDateFormat(ISO.DATE_TIME.getFormat());
        }
        return formatter.format(date);
    }

    protected Map<String, Object> getMetricsMap()
    {
        // Returns the live map rather than a copy, so changes made through it show up in get, size
        // and toString.
        return metricsMap;
    }

    private void setMetricsDateOrTimestamp(String key, final String dateStr, String format, Opstatus error)
            throws MetricsException
    {

        // The value is checked before the pattern, so a blank value with a blank pattern reports
        // METRICS_DATE_NULL.
        throwIfDateOrTSIsNull(dateStr);

        if (StringUtils.isBlank(format))
        {
            throw new MetricsException(error, "null");
        }

        try
        {
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            // The same formatter parses and then re-formats, which normalises the stored text. For
            // example, "2020-1-2" with yyyy-MM-dd parses and is stored as "2020-01-02".
            Date date = formatter.parse(dateStr);

            String dateVal = getDateString(
                    date,
                    formatter);
            metricsMap.put(
                    key,
                    dateVal);
        }
        catch (ParseException e)
        {
            throw new MetricsException(
                    e,
                    error,
                    format);
        }
    }

    /**
     * Only the first and last characters are checked, so "[1,2]" and "[abc]" both count as arrays.
     */
    private boolean isJSONArray(Object value)
    {
        if (value instanceof String)
        {
            String cval = (String)value;
            if (cval.startsWith("[") && cval.endsWith("]"))
                return true;
        }
        return false;

    }

    private static void throwIfDateOrTSIsNull(String dateOrTS) throws MetricsException
    {
        // Blank covers null, empty and whitespace-only text. Dates and timestamps both report
        // METRICS_DATE_NULL here.
        if (StringUtils.isBlank(dateOrTS))
        {
            throw new MetricsException(Opstatus.METRICS_DATE_NULL);
        }
    }

}
