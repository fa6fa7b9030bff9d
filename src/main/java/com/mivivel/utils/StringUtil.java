package com.mivivel.utils;

import java.util.Locale;

public class StringUtil {

    /**
     * Seconds as "mm:ss".
     */
    public static String getStringTime(int seconds) {
        // Minutes are not capped at 59: 3725 gives "62:05". Negative input gives negative parts.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Seconds given as text, as "mm:ss".
     */
    public static String getStringTime(String seconds) {
        // Throws NumberFormatException for null or non-numeric text.
        return getStringTime(Integer.parseInt(seconds));
    }

    /**
     * The text without spaces.
     */
    public static String filterSpace(String text) {
        // Only the space character goes; tabs and other whitespace stay. Null text throws.
        return text.replace(" ", "");
    }

    /**
     * The text without tabs and line breaks.
     */
    public static String replaceBlank(String text) {
        return text == null ? "" : text.replaceAll("[\\t\\r\\n]", "");
    }

    /**
     * Only letters (any script), digits and underscores stay, so the text can name a file.
     */
    public static String stringFilter(String text) {
        // e.g. "a-b c.1" gives "abc1"; null text throws.
        return text.replaceAll("[^\\p{L}\\p{N}_]", "");
    }
}
