package com.telnenix.android.school.task;

import android.os.AsyncTask;

/**
 * The app's AsyncTask: background work that callers run on MyAsyncTask.THREAD_POOL_EXECUTOR so
 * that it does not wait behind other tasks.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
