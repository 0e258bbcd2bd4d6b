/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a short relative label by measuring elapsed
 * milliseconds against the device clock. Timestamps 10 days old or older, and strings that fail to
 * parse, are returned unchanged.
 */
package com.ralsarex.mobile72.gx.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class RelativeDateFormat {

    /**
     * Durations in milliseconds: 60*1000 for a minute, 60 minutes, 24 hours and 7 days.
     */
    private static final long ONE_MINUTE = 60000L;

    private static final long ONE_HOUR = 3600000L;

    private static final long ONE_DAY = 86400000L;

    private static final long ONE_WEEK = 604800000L;

    private static final String ONE_MINUTE_AGO = "分钟前";

    private static final String ONE_HOUR_AGO = "小时前";

    private static final String ONE_DAY_AGO = "天前";

    public static String format(String dataStr) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(dataStr);
            // A timestamp in the future gives a negative delta, which is under one minute, so it
            // reads as "刚刚".
            long delta = new Date().getTime() - date.getTime();
            if (delta < 1L * ONE_MINUTE) {
                dataStr = "刚刚";
                return dataStr;
            }
            if (delta < 45L * ONE_MINUTE) {
                long minutes = toMinutes(delta);
                dataStr = (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
                return dataStr;
            }
            // From 45 minutes up to 24 hours, whole hours are shown, truncated. For example, 50
            // minutes gives toHours 0, which is raised to 1, producing "1小时前".
            if (delta < 24L * ONE_HOUR) {
                long hours = toHours(delta);
                dataStr = (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
                return dataStr;
            }
            // For example, 36 hours gives "1天前" and 9 days 23 hours gives "9天前", while exactly 10
            // days falls through and returns the original string.
            if (delta < 10L * ONE_DAY) {
                long days = toDays(delta);
                dataStr = (days <= 0 ? 1 : days) + ONE_DAY_AGO;
                return dataStr;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dataStr;
    }

    /**
     * Each conversion uses integer division, which truncates toward zero.
     */
    private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toMonths(date) / 365L;
    }

}
