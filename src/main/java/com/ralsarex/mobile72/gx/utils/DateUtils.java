package com.ralsarex.mobile72.gx.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for the gx screens.
 */
public class DateUtils {

    /** Now, as yyyy-MM-dd HH:mm:ss. */
    public static String getCurrentDatetime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** A "MM-dd HH:mm" time as "HH:mm" when it is today, else unchanged. */
    public static String formatDateTime(String time) {
        String today = new SimpleDateFormat("MM-dd ", Locale.CHINA).format(new Date());
        return time.startsWith(today) ? time.substring(today.length()) : time;
    }
}
