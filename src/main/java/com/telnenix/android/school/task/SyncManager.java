/*
 * Keeps the task manager it is given and the application instance; startSync returns false, and
 * neither stop method performs any action.
 */
package com.telnenix.android.school.task;

import com.telnenix.android.school.Consts;
import com.telnenix.android.school.SchoolApp;

public class SyncManager implements Consts.DATA_TYPE {
	private TaskManager mTaskManager;
	private SchoolApp mSchoolApp;

	public SyncManager(TaskManager taskManger) {
		this.mTaskManager = taskManger;
		mSchoolApp = SchoolApp.getInstance();
	}

	/**
	 * 开始自动同步数据
	 */
	public boolean startSync() {
		return false;
	}

	/**
	 * 结束数据同步
	 */
	public void stopSync() {

	}

	/**
	 * 停止自动同步
	 */
	public void stopAutoSync() {

	}

}
