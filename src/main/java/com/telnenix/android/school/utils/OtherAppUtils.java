/*
 * Holds app-wide constants and small helpers. One helper checks whether a given package has a
 * launcher activity. Others map numeric grade, role and city codes to the values sent elsewhere,
 * often as quoted, comma-separated strings. Another turns a millisecond timestamp into a Chinese
 * relative-time label.
 */
package com.telnenix.android.school.utils;

import com.telnenix.android.school.Consts;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Date;
import java.util.List;

public class OtherAppUtils {

	public final static String PACKAGESTR = "com.istudy.school.add";

	public static String mLocalLongitude;

	public static String mLocalLatitude;

	public static final int UPDATEUNREAD = 10001;

	public final static String down_url = "http://" + Consts.host() + "/xxt/gx/activity/xy/xiaoyuan_xxtgxGuide.apk";
	
	public final static String have_news = "http://activity.example/index.php?g=Api&m=Activity&a=have_new_acts";

	public final static String kewaihuodong = "http://activity.example//kewaihuodong/html/index.html";
	
	
	/**
	 * Searches only activities that answer MAIN/LAUNCHER, so an installed package with no launcher
	 * entry still counts as absent. found never changes, so reaching the end returns false.
	 */
	public static boolean isXiaoYuanInstalled(Context ctx) {

		if (PACKAGESTR == null || "".equals(PACKAGESTR)) {
			return false;
		}
		PackageManager pm = ctx.getPackageManager();
		boolean found = false;
		Intent mIntent = new Intent("android.intent.action.MAIN", null);
		mIntent.addCategory("android.intent.category.LAUNCHER");
		List<ResolveInfo> appList = pm.queryIntentActivities(mIntent, 0);

		for (int i = 0; i < appList.size(); i++) {
			if (appList.get(i).activityInfo.packageName
					.equals(PACKAGESTR)) {
				return true;
			}
		}
		return found;
	}

	/**
	 * Builds a quoted, comma-separated list of grade numbers. For example, code 3 yields
	 * "7","8","9". Any code other than 1 to 4 yields all twenty values from "-7" to "12".
	 */
	public static String trans_grades(int gradescode) {
		String trans_code;
		switch (gradescode) {
		case 1:
			trans_code = "\"-7\",\"-6\",\"-5\",\"-4\",\"-3\",\"-2\",\"-1\",\"0\"";
			break;
		case 2:
			trans_code = "\"1\",\"2\",\"3\",\"4\",\"5\",\"6\"";
			break;
		case 3:
			trans_code = "\"7\",\"8\",\"9\"";
			break;
		case 4:
			trans_code = "\"10\",\"11\",\"12\"";
			break;
		default:
			trans_code = "\"-7\",\"-6\",\"-5\",\"-4\",\"-3\",\"-2\",\"-1\",\"0\",\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\",\"9\",\"10\",\"11\",\"12\"";
			break;
		}

		return trans_code;
	}

	/**
	 * Only code 1 maps to 1. Code 3 and every unlisted code map to 0.
	 */
	public static int trans_role(int rolecode) {
		int trans_code = 0;
		switch (rolecode) {
		case 1:
			trans_code = 1;
			break;
		case 3:
			trans_code = 0;
			break;
		default:
			break;
		}

		return trans_code;
	}

	/**
	 * Codes 11 to 24 each map to a distinct quoted number. Any other code falls back to the same
	 * value as code 11.
	 */
	public static String trans_city(int citycode) {
		String trans_code;
		switch (citycode) {
		case 11:
			trans_code = "\"97\"";
			break;
		case 12:
			trans_code = "\"107\"";
			break;
		case 13:
			trans_code = "\"98\"";
			break;
		case 14:
			trans_code = "\"109\"";
			break;
		case 15:
			trans_code = "\"100\"";
			break;
		case 16:
			trans_code = "\"102\"";
			break;
		case 17:
			trans_code = "\"108\"";
			break;
		case 18:
			trans_code = "\"103\"";
			break;
		case 19:
			trans_code = "\"110\"";
			break;
		case 20:
			trans_code = "\"99\"";
			break;
		case 21:
			trans_code = "\"105\"";
			break;
		case 22:
			trans_code = "\"104\"";
			break;
		case 23:
			trans_code = "\"106\"";
			break;
		case 24:
			trans_code = "\"101\"";
			break;
		default:
			trans_code = "\"97\"";
			break;
		}

		return trans_code;
	}
	
	/**
	 * 格式化时间戳为文本
	 * @param timestr
	 * @return
	 */
	public static String fmttoCN(String timestr){
		long time;
		String timeText = null;
		if(timestr == null || "".equals(timestr)){
			return "";
		}
		// timestr must hold epoch milliseconds. Non-numeric text makes Long.valueOf throw
		// NumberFormatException, which is not caught here.
		time = Long.valueOf(timestr);
		/**************************** 格式化时间 ******************************/
		Date dt = new Date();
		long nowMillis = dt.getTime();
		// Measured in whole seconds. A month is fixed at 30 days (2592000 s) and a year at 360
		// days (31104000 s). For example, a timestamp 7,200,000 ms old gives 7200 s, which falls
		// in the hour band and produces 2小时前. A future timestamp gives a negative value and yields
		// 刚刚.
		long timediff = (nowMillis - time) / 1000;
		if (timediff < 60) {
			timeText = "刚刚";
		} else if (timediff >= 60 && timediff < 3600) {
			timeText = String.valueOf((int) timediff / 60) + "分钟前";
		} else if (timediff >= 3600 && timediff < 86400) {
			timeText = String.valueOf((int) timediff / 3600) + "小时前";
		} else if (timediff >= 86400 && timediff < 2592000) {
			timeText = String.valueOf((int) timediff / 86400) + "天前";
		} else if (timediff >= 2592000 && timediff < 31104000) {
			timeText = String.valueOf((int) timediff / 2592000) + "个月前";
		} else if (timediff >= 31104000) {
			timeText = String.valueOf((int) timediff / 31104000) + "年前";
		}
		return timeText;
	}
}
