/*
 * Converts date text between patterns and labels a past date relative to now. Every parse or
 * format builds its own SimpleDateFormat with the China locale, so no formatter is shared between
 * threads. The static converters all go through formatDate, which parses with the singleton's
 * parseDate.
 */
package com.veldavio.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text: re-formatting from one pattern to another, parsing, and "time ago" labels.
 */
public class DateUtils {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static DateUtils instance;

    public static synchronized DateUtils getInstance() {
        if (instance == null) {
            instance = new DateUtils();
        }
        return instance;
    }

    /**
     * The date text re-written in toPattern; "" for empty text, the text itself when it does not
     * match fromPattern.
     */
    public static String formatDate(String fromPattern, String toPattern, String value) {
        if (StringUtil.isEmpty(value)) {
            return "";
        }
        // A null result means the text did not fit fromPattern, so the input is passed back
        // unchanged instead of being lost.
        Date date = getInstance().parseDate(value, fromPattern);
        return date == null ? value : new SimpleDateFormat(toPattern, Locale.CHINA).format(date);
    }

    public static String convertFormat(String fromPattern, String toPattern, String value) {
        return formatDate(fromPattern, toPattern, value);
    }

    public static String convertDate(String fromPattern, String toPattern, String value) {
        return formatDate(fromPattern, toPattern, value);
    }

    public static String convert(String fromPattern, String toPattern, String value) {
        return formatDate(fromPattern, toPattern, value);
    }

    /**
     * null when the text is empty or does not match the pattern.
     */
    public Date parseDate(String value, String pattern) {
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        try {
            // parse(String) reads from the start and ignores trailing text, and the format is
            // lenient by default, so loosely matching text can still yield a date.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    public Date parse(String value, String pattern) {
        return parseDate(value, pattern);
    }

    /**
     * How long before now the date lies: 刚刚, n分钟前, n小时前, n天前 (under 30 days), else the date.
     */
    public String getTimeDiff(Date date, Date now) {
        if (date == null) {
            return "";
        }
        // now must not be null. A date in the future gives a negative diff and falls into the
        // first branch.
        long diff = now.getTime() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            // Division rounds down: 119 seconds is 119,000 ms, which gives 1 minute, and 90
            // minutes gives 1 hour in the next branch.
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    public String formatTimeAgo(Date date, Date now) {
        return getTimeDiff(date, now);
    }
}
