package com.telnenix.android.school.activity.utils;

import android.os.AsyncTask;

/**
 * Ends background tasks when their screen goes away.
 */
public class CleanUtil {

    /** Cancels the task unless it is missing or has finished. */
    public static void cancelTask(AsyncTask<?, ?, ?> task) {
        if (!isAsynctaskFinished(task)) {
            task.cancel(true);
        }
    }

    /** True when there is no task or it has finished, so another may start. */
    public static boolean isAsynctaskFinished(AsyncTask<?, ?, ?> task) {
        return task == null || task.getStatus() == AsyncTask.Status.FINISHED;
    }
}
