/*
 * Parses date strings with SimpleDateFormat objects cached per thread and per pattern; parseDate
 * gets its format from getFormat and turns a parse failure into null.
 */
package com.rallalia.ZJBaseUtils.Date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class ZJDate {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own map from pattern to format
     * instead of sharing one instance.
     */
    private static final ThreadLocal<Map<String, SimpleDateFormat>> formatCache = new ThreadLocal<Map<String, SimpleDateFormat>>() {
        @Override
        protected Map<String, SimpleDateFormat> initialValue() {
            return new HashMap<>();
        }
    };

    public static SimpleDateFormat getFormat(String pattern) {
        Map<String, SimpleDateFormat> formatMap = formatCache.get();
        SimpleDateFormat sdf = formatMap.get(pattern);
        if (sdf == null) {
            sdf = new SimpleDateFormat(pattern);
            formatMap.put(pattern, sdf);
        }
        // Reset on every lookup so a cached format follows the current default time zone, not the
        // one in force when it was created.
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf;
    }

    public static Date parseDate(String dateStr, String format) {
        try {
            return ZJDate.getFormat(format).parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;

        }
    }
}
