/*
 * Static helpers that turn doubles and longs into display strings and convert dates between server
 * and display patterns. Each call builds a fresh SimpleDateFormat.
 */
package com.android.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Number and date formatting for display and requests.
 */
public class NumberUtil {

    /** Patterns tried, longest first, on the server's date strings. */
    private static final String[] SERVER_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private NumberUtil() {
    }

    /**
     * Two decimals, rounded half up, with a dot: 12.5 gives "12.50".
     */
    public static String formatTwo(double value) {
        // Locale.US keeps the decimal separator a dot whatever the device locale.
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * A whole number as plain digits, without grouping.
     */
    public static String format(long value) {
        return String.valueOf(value);
    }

    /**
     * Formats millis with the given pattern, e.g. timeFormat("yyyy-MM", millis) gives "2018-05".
     */
    public static String timeFormat(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Re-formats a server date such as "2018-05-01T12:30:00", "2018-05-01 12:30:00" or
     * "2018-05-01" with the given pattern. An empty date gives "", and a date that cannot be
     * read is returned as it is.
     */
    public static String formatDate(String date, String pattern) {
        if (date == null || date.length() == 0) {
            return "";
        }
        // Turns 2018-05-01T12:30:00 or 2018/05/01 12:30:00 into 2018-05-01 12:30:00 before
        // parsing. A string of only spaces passes the emptiness check above and ends up returned
        // unchanged.
        String normal = date.trim().replace('T', ' ').replace('/', '-');
        for (String serverPattern : SERVER_PATTERNS) {
            try {
                // parse reads from the start and ignores trailing text, so 2018-05-01 fails the
                // two longer patterns and then matches yyyy-MM-dd.
                Date parsed = new SimpleDateFormat(serverPattern, Locale.getDefault()).parse(normal);
                return new SimpleDateFormat(pattern, Locale.getDefault()).format(parsed);
            } catch (ParseException e) {
                // try the next, shorter pattern
            }
        }
        return date;
    }
}
