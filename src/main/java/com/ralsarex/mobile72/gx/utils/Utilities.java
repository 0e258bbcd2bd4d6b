package com.ralsarex.mobile72.gx.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Field;

/**
 * Package and WebView helpers for the gx screens.
 */
public class Utilities {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Points the static config callback of older WebView builds at windowManager (null releases
     * the destroyed activity it holds); builds without it are left as they are.
     */
    public static void setConfigCallback(WindowManager windowManager) {
        try {
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);
            if (configCallback != null) {
                field = field.getType().getDeclaredField("mWindowManager");
                field.setAccessible(true);
                field.set(configCallback, windowManager);
            }
        } catch (Exception e) {
            // this WebView build keeps no such callback
        }
    }

    /** Lets the WebView keep a few pages for going back, where its settings offer that. */
    public static void setPageCacheCapacity(WebSettings webSettings) {
        try {
            WebSettings.class.getMethod("setPageCacheCapacity", int.class).invoke(webSettings, 5);
        } catch (Exception e) {
            // this WebView build has no page cache setting
        }
    }
}
