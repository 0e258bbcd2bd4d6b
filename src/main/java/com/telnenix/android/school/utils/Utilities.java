package com.telnenix.android.school.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Device, time and hashing helpers used when building requests.
 */
public class Utilities {

	private static final String DEFAULT_TIME_FORMAT = "yyyyMMddHHmmss";
	private static final Random RANDOM = new Random();

	/** Lowercase hex MD5 of the UTF-8 bytes. */
	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The current time in the given pattern; null gives yyyyMMddHHmmss. */
	public static String formatNow(String pattern) {
		return new SimpleDateFormat(pattern == null ? DEFAULT_TIME_FORMAT : pattern, Locale.US)
				.format(new Date());
	}

	public static int randomInt() {
		return RANDOM.nextInt(Integer.MAX_VALUE);
	}

	public static String model() {
		return Build.MODEL;
	}

	public static String sdk() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	/** The device's id (ANDROID_ID: the IMEI is not readable without a phone permission). */
	public static String getIMEI(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** "versionName|Android release|model": the update check reads the version from it. */
	public static String getClientInfo(Context context) {
		String version = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			L.e(Utilities.class, e);
		}
		return version + "|Android " + Build.VERSION.RELEASE + "|" + Build.MODEL;
	}

	/** "5 minutes ago" style text for recent times, the date for older ones. */
	public static String getRelativeDate(Context context, Date date) {
		return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS).toString();
	}
}
