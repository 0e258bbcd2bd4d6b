/*
 * Runs as a background service that registers with the application's task manager for data updates
 * when it is created and unregisters when it is destroyed; an update with code 60 is only logged.
 */
package com.telnenix.android.school.task;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telnenix.android.school.Consts;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.utils.L;

public class PullService extends Service implements Consts.DATA_TYPE,
		TaskManager.DataUpdateListener {
	protected TaskManager mTaskManager;
	SchoolApp mApp;

	@Override
	public void onCreate() {
		super.onCreate();
		L.d(this, "onCreate");
		mApp = SchoolApp.getInstance();
		mTaskManager = mApp.getTaskManager();

		mTaskManager.registerDataListener(this);
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	private void getsmscount() {
	}

	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service runs only when started.
		return null;
	}

	public void onDestroy() {
		super.onDestroy();
		// Unregistering here stops the task manager from calling back into a destroyed service.
		mTaskManager.unregisterDataListener(this);
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// 60: SMS count update
		if(what == 60) {
			L.d(this, "GET_SMS_COUNT");
		}
	}
}
