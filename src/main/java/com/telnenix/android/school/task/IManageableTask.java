/*
 * Lets a task be attached to a request manager and stopped through one shared contract.
 */
package com.telnenix.android.school.task;

/**
 * mayInterruptIfRunning有效性需要以后测试
 */
public interface IManageableTask {

	public void setRequestManager(RequestManager manager);

	public boolean stop(boolean mayInterruptIfRunning);
}
