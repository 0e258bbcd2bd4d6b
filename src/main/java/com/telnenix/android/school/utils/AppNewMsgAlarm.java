/*
 * Schedules or cancels a repeating alarm that wakes the device and starts PullService. The
 * interval depends on the account's rate type. Both methods build the same PendingIntent, with the
 * same request code and service intent, which is what lets cancel match an alarm set earlier.
 */
package com.telnenix.android.school.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telnenix.android.school.Consts;
import com.telnenix.android.school.task.PullService;

public class AppNewMsgAlarm implements Consts.RATE_SMSCOUNT_NOTICE {

	public static final int REQ_CODE = 100;

	private static long MIN = 60 * 1000L;

	public static void updateAlarm(Context context, String accountname) {
		// 根据 ratetype 设置提醒间隔
		long delay = -1;

		// Rate type 0 gives 5 minutes, 2 gives 10 and 1 gives 30. For type 1 the delay is 30 *
		// 60000 = 1,800,000 ms. Any other value leaves delay at -1.
		switch (SmsCountUtils.getinstance(context.getApplicationContext())
				.getRateType(accountname)) {
		case 0:
			delay = MIN * 5;
			break;
		case 1:
			delay = MIN * 30;
			break;
		case 2:
			delay = MIN * 10;
			break;

		default:
			break;
		}
		// 重复闹钟；间隔无效时取消闹钟
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before this one is made.
		PendingIntent pi = PendingIntent.getService(context, REQ_CODE,
				new Intent(context, PullService.class),
				PendingIntent.FLAG_CANCEL_CURRENT);
		if (delay != -1) {
			// The first run is scheduled for now, and later runs follow every delay milliseconds.
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
					delay, pi);
		} else {
			// An unknown rate type turns off polling instead of keeping an old interval.
			am.cancel(pi);
		}

	}

	public static void stopAlarm(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getService(context, REQ_CODE, new Intent(context, PullService.class),
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pi);
	}

}
