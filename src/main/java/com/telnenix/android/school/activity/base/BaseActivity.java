/*
 * Gives every activity in the app shared wiring to the application singleton. onCreate copies the
 * data source, task manager, account manager, image loaders and display options out of SchoolApp
 * and registers the activity as a data listener, and onDestroy removes it again. Resume and pause
 * are reported to the analytics agent. A failed request reaches onRequestFail, which turns the
 * carried exception into a toast or passes it to the overridable server and school exception
 * hooks. The showDialog methods create a DialogFragment by reflection and tag it with the class's
 * simple name, which dismissDialog uses to find it again.
 */
package com.telnenix.android.school.activity.base;

import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.inputmethod.InputMethodManager;

import com.ralsarex.mobile72.gx.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.telnenix.android.school.AccountManager;
import com.telnenix.android.school.Consts;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.RemoteErrorData;
import com.telnenix.android.school.datasource.DataSource;
import com.telnenix.android.school.exceptions.NetworkNotAvaiableException;
import com.telnenix.android.school.exceptions.SchoolException;
import com.telnenix.android.school.exceptions.ServerException;
import com.telnenix.android.school.fragment.dialog.SchoolDialogFragment;
import com.telnenix.android.school.task.TaskManager;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.utils.UIUtilities;

public class BaseActivity extends FragmentActivity implements
		TaskManager.DataUpdateListener, Consts.DATA_TYPE {

	/**
	 * These fields are filled in onCreate from the application singleton and stay null until then,
	 * so a subclass must call super.onCreate before it uses them.
	 */
	protected DataSource mDataSource;
	protected TaskManager mTaskManager;
	protected AccountManager mAccountManager;
	protected SchoolApp mApp;
	protected ImageLoader imageLoader;
	protected ImageLoader imageLoader_group;
	protected DisplayImageOptions defaultOptions;
	protected DisplayImageOptions defaultOptionsGroup;
	protected DisplayImageOptions defaultOptionsPhoto;
	protected void Ld(String message) {
		L.d(this, message);
	}

	protected void Lw(String message) {
		L.w(this, message);
	}

	protected void Le(String message) {
		L.e(this, message);
	}

	protected void Le(Exception e) {
		L.e(this, e);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.d(this, "onCreate()");
		mApp = SchoolApp.getInstance();
		mDataSource = mApp.getDataSource();
		mTaskManager = mApp.getTaskManager();
		mAccountManager = mApp.getAccountManager();
		imageLoader = mApp.imageLoader;
		imageLoader_group = mApp.imageLoader_group;
		defaultOptions = mApp.defaultOptions;
		defaultOptionsGroup = mApp.defaultOptionsGroup;
		defaultOptionsPhoto = mApp.defaultOptionsPhoto;
		// Pairs with unregisterDataListener in onDestroy, so the activity is a listener only
		// between creation and destruction.
		mTaskManager.registerDataListener(this);
	}

	public boolean isNetworkAvailable() {
		return mApp.isNetworkAvailable();
	}

	public DataSource getDataSource() {
		return mDataSource;
	}

	public TaskManager getTaskManager() {
		return mTaskManager;
	}

	public AccountManager getAccountManager() {
		return mAccountManager;
	}

	@Override
	protected void onStart() {
		super.onStart();
		L.d(this, "onStart()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause in onPause, so each span in which the activity is in
		// the foreground is reported.
		MobclickAgent.onResume(this);
		L.d(this, "onResume()");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		L.d(this, "onPause()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		L.d(this, "onStop()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		L.d(this, "onDestroy()");
		mTaskManager.unregisterDataListener(this);
	}

	/**
	 * Left empty, so a subclass overrides it only when it uses task results.
	 */
	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
	}

	protected void onRequestFail(BaseData data) {
		// Precondition: data must be a RemoteErrorData, or this cast throws ClassCastException.
		RemoteErrorData error = (RemoteErrorData) data;
		Exception exception = error.getException();
		// The checks run in this order, so an exception that matches an earlier branch never
		// reaches a later one. An exception of none of the three types produces no message.
		if (exception instanceof NetworkNotAvaiableException) {
			UIUtilities.showToast(this, R.string.network_not_avaiable);
		} else if (exception instanceof ServerException) {
			onServerException((ServerException) exception);
		} else if (exception instanceof SchoolException) {
			onSchoolException((SchoolException) exception);
		}

	}

	/**
	 * Overridable hook. By default it logs the exception and shows a fixed server-error toast.
	 */
	protected void onServerException(ServerException e) {
		L.e(this, e);
		UIUtilities.showToast(this, R.string.server_error);
	}

	protected void onSchoolException(SchoolException e) {
		// Shows the exception's own description text instead of a fixed string resource.
		UIUtilities.showToast(this, e.getDesc());
	}

	public void hideKeyboard(IBinder token) {
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Flags of 0 put no implicit-only condition on the hide. The token is the window token of
		// the view that has the keyboard.
		im.hideSoftInputFromWindow(token, 0);
	}

	/** 显示Fragment Dialog，防止App被系统回收时导致的IIIegalStateException异常 */
	@SuppressWarnings("unchecked")
	public <T extends DialogFragment> T showDialog(Class<T> clss) {
		// Passes null arguments, so the new fragment's getArguments() returns null.
		return showDialog(clss, null);
	}

	@SuppressWarnings("unchecked")
	public <T extends DialogFragment> T showDialog(Class<T> clss, Bundle args) {
		DialogFragment fragment = null;
		// Creation goes through newInstance, so clss needs an accessible no-argument constructor.
		// Any exception, from creation or from show(), is logged and makes the result null, so
		// callers must check for null.
		try {
			fragment = clss.newInstance();
			fragment.setArguments(args);
			// The simple class name is the tag, so dismissDialog(clss) can find this dialog later.
			// Two dialogs of the same class share one tag.
			fragment.show(getSupportFragmentManager(), clss.getSimpleName());
		} catch (Exception e) {
			L.e(this, e);
			fragment = null;
		}
		return (T) fragment;
	}

	@SuppressWarnings("unchecked")
	public <T extends SchoolDialogFragment> void dismissDialog(Class<T> clss) {
		// Looks the dialog up by the tag that the showDialog methods used. If nothing is found,
		// the call does nothing.
		SchoolDialogFragment dialogFragment = (SchoolDialogFragment) getSupportFragmentManager()
				.findFragmentByTag(clss.getSimpleName());
		if (dialogFragment != null) {
			try {
				dialogFragment.dismiss();
			} catch (Exception e) {
				L.e(this, e);
			}
		}
	}

	/**
	 * 在Activity.onActivityResult()方法中显示Dialog时，此时App还处于stop状态， 如果调用show()方法会抛出
	 * IllegalStateException异常，所以要使用commitAllowingStateLoss()方法 显示。
	 */
	@SuppressWarnings("unchecked")
	public <T extends DialogFragment> T showDialogAllowingStateLoss(
			Class<T> clss, Bundle args) {
		DialogFragment fragment = null;
		try {
			fragment = clss.newInstance();
			fragment.setArguments(args);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.add(fragment, clss.getSimpleName());
			// Unlike show(), this commit does not throw after the state has been saved. The cost
			// is that the dialog can be missing when the activity is restored.
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			L.e(this, e);
			fragment = null;
		}
		return (T) fragment;
	}
}
