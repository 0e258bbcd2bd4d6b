package com.telnenix.android.school.im;

import android.content.Context;

/**
 * The account's push setting for notices sent over the chat socket.
 */
public class ChatNotifyUtils {

	/** 1 shows pushed notices (the default), 0 hides them. */
	public static int getPushEnable(Context context, String accountName) {
		return context.getSharedPreferences(accountName + "_Notice", Context.MODE_PRIVATE)
				.getInt("push_enable", 1);
	}
}
