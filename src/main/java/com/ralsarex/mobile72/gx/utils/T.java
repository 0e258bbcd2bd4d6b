/*
 * Shows text as a short toast in the given context.
 */
package com.ralsarex.mobile72.gx.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts.
 */
public class T {

    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
