package com.telnenix.android.school.task;

import android.os.AsyncTask;

/**
 * An AsyncTask whose work (innerRun) either returns a result, handed to onSucceed, or throws,
 * handed to onFailed; both on the UI thread. syncExecute does the same work on the calling
 * thread and returns the result.
 */
public abstract class AsyncTaskWithExecuteResult<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	private Exception mException;
	private boolean mSucceed;

	protected abstract Result innerRun(Params[] params) throws Exception;

	protected abstract void onFailed(Exception exception);

	protected abstract void onSucceed(Result result);

	/**
	 * Runs innerRun on the calling thread; returns its result, or null when it threw (then
	 * isSucceed is false). Neither callback is called.
	 */
	protected Result syncExecute() {
		return run(null);
	}

	public boolean isSucceed() {
		return mSucceed;
	}

	@Override
	protected final Result doInBackground(Params... params) {
		return run(params);
	}

	private Result run(Params[] params) {
		try {
			Result result = innerRun(params);
			mSucceed = true;
			return result;
		} catch (Exception e) {
			mException = e;
			mSucceed = false;
			return null;
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		if (mSucceed) {
			onSucceed(result);
		} else {
			onFailed(mException);
		}
	}
}
