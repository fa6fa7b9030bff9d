/*
 * Current date as a yyyyMMdd integer, and Unix time in whole seconds.
 */
package com.mivivel.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Today as yyyyMMdd, e.g. 20261214.
     */
    public static int getFormatDate() {
        // Formatted in the default time zone; Locale.US keeps the Gregorian calendar and Western
        // digits.
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
    }

    /**
     * Seconds since the epoch.
     */
    public static long getTimestamp() {
        return System.currentTimeMillis() / 1000;
    }
}
