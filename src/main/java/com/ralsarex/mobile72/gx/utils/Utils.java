/*
 * Converts dp to whole pixels by the display density, rounded; for example, 10 dp at density 1.5
 * gives 15.
 */
package com.ralsarex.mobile72.gx.utils;

import android.content.Context;

/**
 * Screen unit conversion.
 */
public class Utils {

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
