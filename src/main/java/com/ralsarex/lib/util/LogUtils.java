/*
 * Each log call is tagged with the simple name of the class that called the logging method, taken
 * from the stack trace of a new Throwable.
 */
package com.ralsarex.lib.util;

import android.util.Log;

/**
 * Logging under the simple name of the calling class.
 */
public class LogUtils {

    private static String tag() {
        // Frame 0 is tag() and frame 1 the public logging method, so frame 2 is its caller.
        String name = new Throwable().getStackTrace()[2].getClassName();
        // For "a.b.Foo" this keeps "Foo"; a name without a dot is kept whole, since lastIndexOf
        // gives -1.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public static void d(String msg) {
        Log.d(tag(), msg);
    }

    public static void i(String msg) {
        Log.i(tag(), msg);
    }

    public static void v(String msg) {
        Log.v(tag(), msg);
    }

    public static void e(String msg) {
        Log.e(tag(), msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(tag(), msg, tr);
    }
}
