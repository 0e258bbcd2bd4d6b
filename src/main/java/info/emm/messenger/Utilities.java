package info.emm.messenger;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class Utilities {
    /** Set when an account has logged in to IMClient; VYService connects only then. */
    public static volatile boolean clientActivated = false;

    private static final AtomicLong lastMessageId = new AtomicLong();
    private static final Random random = new Random();

    public static void RunOnUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Ids grow with time (milliseconds times 1000, plus a random part so two clients rarely meet),
     * since storage pages and orders messages by id.
     */
    public static long generateMessageId() {
        final long base = System.currentTimeMillis() * 1000 + random.nextInt(1000);
        return lastMessageId.updateAndGet(last -> Math.max(last + 1, base));
    }

    /** Milliseconds since 1970. */
    public static double getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static File getSystemDir() {
        return IMClient.getInstance().getContext().getFilesDir();
    }
}
