package com.telnenix.android.school.utils;

import android.util.Log;

/**
 * Log helper: the tag is the simple class name of the object that logs (or the string given).
 */
public class L {

	private static String tag(Object who) {
		if (who instanceof String) {
			return (String) who;
		}
		return who == null ? "school" : who.getClass().getSimpleName();
	}

	public static void d(Object who, Object msg) {
		Log.d(tag(who), String.valueOf(msg));
	}

	public static void i(Object who, Object msg) {
		Log.i(tag(who), String.valueOf(msg));
	}

	public static void w(Object who, Object msg) {
		Log.w(tag(who), String.valueOf(msg));
	}

	public static void e(Object who, Object msg) {
		if (msg instanceof Throwable) {
			Log.e(tag(who), "", (Throwable) msg);
		} else {
			Log.e(tag(who), String.valueOf(msg));
		}
	}
}
