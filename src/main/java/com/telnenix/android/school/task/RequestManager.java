package com.telnenix.android.school.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the running tasks started through TaskManager so that they can be stopped by class or
 * all at once. A task leaves the list when it finishes.
 */
public class RequestManager {

	private final List<IManageableTask> mTasks = new ArrayList<IManageableTask>();

	public synchronized void manageTask(IManageableTask task) {
		mTasks.add(task);
		task.setRequestManager(this);
	}

	synchronized void remove(IManageableTask task) {
		mTasks.remove(task);
	}

	/** Stops every running task that is an instance of clss (subclasses included). */
	public <T extends IManageableTask> void stopTask(Class<T> clss) {
		for (IManageableTask task : snapshot()) {
			if (clss.isInstance(task)) {
				task.stop(true);
				remove(task);
			}
		}
	}

	public void stopAll() {
		for (IManageableTask task : snapshot()) {
			task.stop(true);
		}
		synchronized (this) {
			mTasks.clear();
		}
	}

	private synchronized List<IManageableTask> snapshot() {
		return new ArrayList<IManageableTask>(mTasks);
	}
}
