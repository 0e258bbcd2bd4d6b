package info.emm.messenger;

import android.util.Log;

/** The messaging layer's log, written to the system log. */
public class FileLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, "", e);
    }
}
