/*
 * Stand-in for Umeng analytics (com.umeng.analytics), written for this project with only the
 * members its code uses. It records nothing and reaches no network.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
