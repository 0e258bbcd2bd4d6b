/*
 * Base class for the app's dialog fragments. It takes the application singleton and its task
 * manager when the object is constructed. Showing and dismissing dialogs, inflating layouts and
 * managing cursors are all passed on to the host activity, which must be a BaseActivity.
 */
package com.telnenix.android.school.fragment.dialog;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;

import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.activity.base.BaseActivity;
import com.telnenix.android.school.task.TaskManager;

public class SchoolDialogFragment extends DialogFragment {

	protected SchoolApp mSchoolApp = SchoolApp.getInstance();
	protected TaskManager mTaskManager = mSchoolApp.getTaskManager();

	protected <T extends SchoolDialogFragment> void dismissDialog(Class<T> clss) {
		getBaseActivity().dismissDialog(clss);
	}

	protected LayoutInflater getInflater() {
		return LayoutInflater.from(getBaseActivity());
	}
	
	/**
	 * This cast is unchecked, so a host that is not a BaseActivity throws ClassCastException.
	 * Before attachment getActivity returns null, so every helper here fails.
	 */
	protected BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}
	
	protected <T extends DialogFragment> void showDialog(Class<T> clss) {
		getBaseActivity().showDialog(clss);
	}

	protected <T extends DialogFragment> void showDialog(Class<T> clss, Bundle args) {
		getBaseActivity().showDialog(clss, args);
	}
	
	protected void startManagingCursor(Cursor cursor) {
		getBaseActivity().startManagingCursor(cursor);
	}
}
