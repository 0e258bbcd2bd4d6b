/*
 * Shows the given text in a short-duration toast for whichever context the caller passes.
 */
package com.telnenix.android.school.activity.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user.
 */
public class AlertUtil {

    public static void showText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
