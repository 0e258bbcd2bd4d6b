/*
 * Builds the personal settings list from ITEMS and dispatches each tapped row to its action:
 * starting activities, showing confirmation or choice dialogs, running a background cache clear,
 * or asking the task manager for version info. The version check is asynchronous. checkUpdate
 * sends the request, and the answer comes back through onUpdate, which opens the update dialogs.
 * The SMS alert choice is kept in message_rate_type between the tap and the dialog's OK button.
 * The cache task is held in a field so a second tap cannot start another run while one is active,
 * and onDestroy can cancel it.
 */
package com.telnenix.android.school.fragment.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.ralsarex.mobile72.gx.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.activity.ChangePasswordActivity;
import com.telnenix.android.school.activity.SkinManageActivity;
import com.telnenix.android.school.activity.lbs.MyLocationActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.VersionInfo;
import com.telnenix.android.school.utils.AppNewMsgAlarm;
import com.telnenix.android.school.utils.SmsCountUtils;
import com.telnenix.android.school.utils.UIUtilities;
import com.telnenix.android.school.utils.Utilities;
import com.telnenix.android.school.widget.CustomDialog;

public class PersonalSettingFragment extends MainBaseFragment  {
	
	/**
	 * Each POS_ value is the adapter position of the matching row in ITEMS, so reordering ITEMS
	 * without renumbering these sends taps to the wrong action.
	 */
	private static final int POS_CHANGE_PWD = 0;// 修改密码
	private static final int POS_LOGOUT = 1;// 退出当前账号
	private static final int POS_MESSAGE_ALTER = 2;// 短信计费提醒设置
	private static final int POS_CHECK_UPDATE = 3;// 版本更新
	private static final int POS_ABOUT = 4;// 关于
	private static final int POS_AVATAR_SETTING = 5;// 头像设置
	private static final int POS_CLEAR_CACHE = 6;// 清除缓存
	private static final int POS_CHANGE_SKIN_FUNC = 7;// 自助换肤
	private static final int POS_LBS = 8;// 地点定位
	
	/**
	 * Each row pairs a string resource with an icon, and the row index is the list position that
	 * onItemClick switches on.
	 */
	private static final int[][] ITEMS = { 
		{ R.string.change_password, R.drawable.ic_change_pwd }, 
		{ R.string.logout, R.drawable.ic_logout }, 
		{ R.string.message_alter, R.drawable.ic_msg_alter}, 
		{ R.string.check_update, R.drawable.ic_check_update }, 
		{ R.string.about, R.drawable.ic_about }, 
		{ R.string.avatar_setting, R.drawable.ic_avatar_setting }, 
		{ R.string.clear_cache, R.drawable.ic_clear_cache }, 
		{ R.string.change_skin_func, R.drawable.ic_skin}, 
		{ R.string.current_location, R.drawable.ic_lbs},
	};
	
	/**
	 * Index of the saved SMS alert option for the current account; the dialog preselects it and
	 * compares the new choice against it.
	 */
	private int message_rate_type ; 

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getAdapter().loadItems(toList(ITEMS));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case POS_CHANGE_PWD:
			sendToChangePwdActivity();
			break;
		case POS_LOGOUT:
			dialogLogout();
			break;
		
		case POS_MESSAGE_ALTER:
			// Reloaded on each tap so the dialog shows the value currently stored for the account.
			message_rate_type = SmsCountUtils.getinstance(getApplicationContext()).getRateType(getAccountName());
			dialogMessageAlter();
			break;

		case POS_CHECK_UPDATE:
			checkUpdate();
			break;
			
		case POS_ABOUT:
			dialogAbout();
			break;
		case POS_AVATAR_SETTING:
			sendToAvatarSettingActivity();
			break;
		case POS_CLEAR_CACHE :
			clearCache();
			break;
		case POS_CHANGE_SKIN_FUNC :
			changeSkinFunc();
			break;
		case POS_LBS:
			startActivity(new Intent(getSchoolActivity(), MyLocationActivity.class));
			break;
		
		}
	}
	
	
	
	//dialog对话框
	private void dialogAbout() {
		// If the package lookup fails, msg stays empty and the dialog shows the prefix followed by
		// a bare v.
		String msg = "";
		PackageManager pm = getSchoolActivity().getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getSchoolActivity()
					.getPackageName(), 0);
			msg = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		msg = "广西校讯通客户端 v"+msg;
		
		new CustomDialog(getSchoolActivity())
				.setTitle(R.string.about)
				.setMessage(msg)
				.setPositiveButton(R.string.ok, null).show();
	}
	
	////////////////////调用图片选择的dialog
	private void showChoseImageDialog(){
		// Options come from the takePhoto_method array. Choices 0 and 1 start the custom avatar
		// action with that index as the type extra and request code 2, which onActivityResult
		// later receives; any other index does nothing.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getSchoolActivity(),
				android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.takePhoto_method));
		
		new AlertDialog.Builder(getSchoolActivity())
		.setTitle(R.string.takePhoto)
		.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent("com.telnenix.android.school.photo.avatar");// 自定义的
				intent.putExtra("type", which);
				switch(which){
				case 0:
				case 1:
					startActivityForResult(intent, 2);
					break;
				default:
					break;
				}
			}
		}).create().show();	
	}
	
	////////////////////跳转到更换头像的界面
	private void sendToAvatarSettingActivity() {
		///跳转到相应的方式的dialog选择框
		showChoseImageDialog();
	}

	// 发送到更改密码界面
	private void sendToChangePwdActivity() {
		startActivity(new Intent(getSchoolActivity(),
				ChangePasswordActivity.class));
	}
	
	private void changeSkinFunc(){//用来改装皮肤~
		startActivity(new Intent(getSchoolActivity(),
				SkinManageActivity.class));
	}

	// 版本更新
	private void checkUpdate() {
		// The result is not returned here; it arrives later in onUpdate.
		UIUtilities.showToast(getSchoolActivity(), R.string.verisonupdate_now ); 
		mTaskManager.checkVersionInfo(Utilities.getClientInfo(getActivity()));
	}

	// 清理缓存
	private clearCacheTask mclearCacheTask;
	/**
	 * A new task starts only when none exists or the last one has finished, so a tap while one
	 * runs is ignored and shows no toast.
	 */
	private void clearCache(){
		if (mclearCacheTask == null || mclearCacheTask.getStatus() == AsyncTask.Status.FINISHED) {
			UIUtilities.showToast(getSchoolActivity(), R.string.clearcache_now); 
			mclearCacheTask = new clearCacheTask();
			mclearCacheTask.execute();
		}
	}
	
	
	private class clearCacheTask extends AsyncTask<Void, Void, Void>{
		
		/**
		 * Runs off the UI thread and clears, in order, the account's stored data, the SMS count
		 * cache, and the image loader's memory and disc caches.
		 */
		protected Void doInBackground(Void...params){
			mDataSource.deleteDataByAccountName(getAccountName());
			SmsCountUtils.getinstance(getApplicationContext()).clearCache(getAccountName());
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiscCache();
			return null;
		}
		
		/**
		 * Not reached if onDestroy cancelled the task, because AsyncTask sends cancelled runs to
		 * onCancelled instead.
		 */
		protected void onPostExecute(Void result){
			UIUtilities.showToast(getSchoolActivity(), R.string.clearcache_finished);
		}
	}
	
	

	// 退出当前帐号确认窗
	private void dialogLogout() {
		new CustomDialog(getSchoolActivity())
				.setTitle(R.string.logout)
				.setMessage(R.string.be_sure_logout)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Logs out first, then stops the alarm, then closes the dialog.
								SchoolApp.getInstance().logout(getSchoolActivity());
								AppNewMsgAlarm.stopAlarm(getSchoolActivity());
								dialog.dismiss();
							}

						}).setNegativeButton(R.string.cancel, null).show();
	}
	
	/**
	 * Shows the alarm array as a single choice with message_rate_type preselected. On OK the
	 * chosen position is saved and the alarm rescheduled only when it differs, so picking 1 when 1
	 * is already stored writes nothing.
	 */
	private void dialogMessageAlter(){
		final CustomDialog customDialog = new CustomDialog(getSchoolActivity());
		customDialog.setTitle(R.string.choose_alter).setSingleChoiceItems(
				R.array.alarm, message_rate_type, null).setPositiveButton(
				R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						int position = customDialog.getSingleChoicePosition();
						if (position != message_rate_type) {
							SmsCountUtils.getinstance(getApplicationContext()).setRateType(getAccountName(), position);
							AppNewMsgAlarm.updateAlarm(getApplicationContext(), getAccountName());
						}
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel, null).show();

	}

	@Override
	public void onUpdate(int what, BaseData date, boolean successed) {
		// Only result code 54 is acted on: success goes to the update dialogs and failure to
		// onRequestFail, while other codes are ignored.
		switch (what) {
		case 54:
			
			if(successed){
				onCheckUpdateSuccessed(date);
			}else{
				onRequestFail(date);
			}
			break;
		
		}
	}
	
	
	
	private void onCheckUpdateSuccessed(BaseData data) {
		// Assumes a successful payload for this code is a VersionInfo; any other type would throw
		// ClassCastException.
		final VersionInfo info = (VersionInfo) data;
		if (info.isUpdate()) {
			// A forced update uses a non-cancelable dialog whose only choices are opening the
			// download URL or stopping the app via stopself. An optional update offers Cancel
			// instead.
			if (info.isForce()) {
				new CustomDialog(getSchoolActivity())
						.setTitle(R.string.verisonupdate)
						.setCancelable(false)
						.setMessage(
								getResources().getString(
										R.string.verisonupdate_force)
										+ "\n\t" + info.getDescription())
						.setPositiveButton(R.string.verisonupdate_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										update(info.getUrl());
									}

								}).setNegativeButton(R.string.verisonupdate_exit,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										mSchoolApp
												.stopself(getSchoolActivity());
									}
								}).show();
			} else {
				new CustomDialog(getSchoolActivity())
						.setTitle(R.string.verisonupdate)
						.setMessage(
								getResources().getString(
										R.string.verisonupdate_wanted)
										+ "\n\t" + info.getDescription())
						.setPositiveButton(R.string.verisonupdate_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										update(info.getUrl());
									}

								}).setNegativeButton(R.string.cancel, null)
						.show();

			}

		} else {
			// Reached when isUpdate is false, meaning no newer version is reported.
			UIUtilities.showToast(getSchoolActivity(),
					R.string.verisonupdate_versionisnewset);
		}
	}
	
	/**
	 * Opens url with ACTION_VIEW. It returns 0 once startActivity returns, or -1 with an error
	 * toast on any exception, such as no activity being able to handle it. The callers here ignore
	 * the value.
	 */
	private int update(String url) {

		int ret = -1;
		try {
			Uri uri = Uri.parse(url);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			ret = 0;
		} catch (Exception e) {
			UIUtilities.showToast(getSchoolActivity(),
					R.string.verisonupdate_urlerror);
		}

		return ret;

	}
	
	@Override
	public void onDestroy() {
		// Cancels with interruption only a task that has not finished, before the fragment's own
		// teardown.
		if (mclearCacheTask != null && mclearCacheTask.getStatus() != AsyncTask.Status.FINISHED) {
			mclearCacheTask.cancel(true);
		}
		super.onDestroy();
		
	}
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 	// Forwards the result to the host activity first, then shows the raw result code in a
		 	// toast.
		 	super.getSchoolActivity().onActivityResult(requestCode, resultCode, data);
		 	////此处的requestCode 需要跟startActivityForResult发送的第二个参数相同
		 	Toast.makeText(getSchoolActivity(), "resultCode:"+resultCode, Toast.LENGTH_SHORT).show();
	}
}
