package com.telnenix.android.school.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats of the requests (months of the message boxes, days of attendance) and of the
 * screens.
 */
public class DateUtils {

	public static final String FORMAT_SEND_SMS = "yyyy-MM-dd HH:mm:ss";

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String nowToString(String pattern) {
		return format(pattern, new Date());
	}

	/** Month sent with the message-box requests: yyyyMM. */
	public static String getSmsMonthRequestFormat(Calendar c) {
		return format("yyyyMM", c.getTime());
	}

	/** Month sent with the homework-confirmation counts: yyyy-MM. */
	public static String getSmsMonthRequestFormat2(Calendar c) {
		return format("yyyy-MM", c.getTime());
	}

	/** Month shown above the lists: yyyy年MM月. */
	public static String getSmsMonthShowFormat(Calendar c) {
		return format("yyyy年MM月", c.getTime());
	}

	/** Day shown and sent by the attendance screen: MM-dd, as it shows a picked day. */
	public static String getSchoolTimeDateShowFormat(Calendar c) {
		return format("MM-dd", c.getTime());
	}

	/**
	 * A server time (yyyy-MM-dd HH:mm:ss) as "today HH:mm", "yesterday HH:mm" or the date; text
	 * in another form is returned as it is.
	 */
	public static String getRelativeDate(String time) {
		if (time == null) {
			return "";
		}
		Date date;
		try {
			date = new SimpleDateFormat(FORMAT_SEND_SMS, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return time;
		}
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		if (!then.before(day)) {
			return "今天 " + format("HH:mm", date);
		}
		day.add(Calendar.DAY_OF_MONTH, -1);
		if (!then.before(day)) {
			return "昨天 " + format("HH:mm", date);
		}
		return format("yyyy-MM-dd", date);
	}
}
