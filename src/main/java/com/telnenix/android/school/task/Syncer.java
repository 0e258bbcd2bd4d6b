/*
 * An async task with no parameters, ProgressData progress and a Boolean result; both work methods
 * return null, and the success and failure callbacks do nothing.
 */
package com.telnenix.android.school.task;

import com.telnenix.android.school.data.ProgressData;

public class Syncer extends AsyncTaskWithExecuteResult<Void, ProgressData, Boolean> {

	@Override
	protected Boolean syncExecute() {
		return null;
	}

	@Override
	protected void onFailed(Exception exception) {

	}

	@Override
	protected void onSucceed(Boolean result) {

	}

	@Override
	protected Boolean innerRun(Void[] params) throws Exception {
		return null;
	}

}
