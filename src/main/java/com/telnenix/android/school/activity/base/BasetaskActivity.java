/*
 * Adds a shared progress dialog and one task slot to BaseActivity. The dialog is built once in
 * onCreate. submitTask shows it before its work and dismisses it when the work ends or is
 * cancelled, then turns the Result into a toast. A subclass stores its running task in the task
 * field, so onStop can hand it to CleanUtil.cancelTask.
 */
package com.telnenix.android.school.activity.base;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.telnenix.android.school.activity.utils.AlertUtil;
import com.telnenix.android.school.activity.utils.CleanUtil;
import com.telnenix.android.school.data.model.Result;

public class BasetaskActivity extends BaseActivity {
protected ProgressDialog  mProgressDialog;
/**
 * Set by subclasses to the task they start, so onStop can pass it to CleanUtil.
 */
protected AsyncTask<?, ?, ?> task;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	initprogressdialog();
}
protected void initprogressdialog()
{
	mProgressDialog = new ProgressDialog(this);
	mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
}
/**
 * Subclasses override doInBackground. The default returns null, which onPostExecute treats as no
 * result and shows nothing.
 */
public abstract  class submitTask extends AsyncTask<Void, Void, Result> {
	@Override
	protected Result doInBackground(Void... params) {
     
		return null;
	}

	@Override
	protected void onPreExecute() {
		
		mProgressDialog.setMessage("正在提交...");
		mProgressDialog.show();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Result result) {
		mProgressDialog.dismiss();
		if (result != null) {
			// A result code of 1 shows a confirmation and finishes the activity. Any other code
			// shows result.desc and leaves the screen open.
			if (result.result == 1) {
				AlertUtil.showText(BasetaskActivity.this, "发送成功!");
				BasetaskActivity.this.finish();
			} else {
				AlertUtil.showText(BasetaskActivity.this, result.desc);
			}
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		mProgressDialog.dismiss();
		super.onCancelled();
	}
}
@Override
protected void onStop() {
	// 在框架基类中提供一个统一的cleanUtils.cancelTask取消方法，子类中的task加入此基类的cancel中就行
	CleanUtil.cancelTask(task);
	super.onStop();
}
public void showProgressDialog() {
	mProgressDialog.setMessage("正在提交...");
	mProgressDialog.show();
}
public void hideProgressDialog() {
	// The null check lets this run before initprogressdialog has created the dialog.
	if (mProgressDialog != null)
		mProgressDialog.dismiss();
}
}
