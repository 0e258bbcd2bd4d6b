/*
 * Lists the study-space entries from ITEMS and routes taps by position. The first four open
 * ResourceMainActivity with the position as its mode, and the local disk entry opens a FileDialog
 * on the download workspace. The last two launch an external app by package, or offer to download
 * its APK through a view intent on its URL when the app is missing. isExsitApk stores the found
 * activity class in className, which execAPK then uses, so the check must run before the launch.
 */
package com.telnenix.android.school.fragment.main;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.Consts;
import com.telnenix.android.school.activity.ResourceMainActivity;
import com.telnenix.android.school.widget.CustomDialog;
import com.telnenix.android.school.widget.FileDialog;

import java.util.List;

public class StudySpaceFragment extends MainBaseFragment {
	/**
	 * These values equal row indices in ITEMS, and the first four are also passed to
	 * ResourceMainActivity.getIntent.
	 */
	private static final int QUESTION_BANK = 0;
	private static final int WEEK_PRACTICE = 1;
	private static final int DAY_PRACTICE = 2;
	private static final int AUTO_LEARN = 3;
	private static final int LOCAL_DISK = 4;
	private static final int VIDEO_SHARE = 5;
	private static final int LE_FU_TONG = 6;
	
	private static final String PACKNAME = "air.VideoTest";
	/**
	 * Both download URLs are built from Consts.host() when the class is loaded.
	 */
	private static final String DOWNAPK = "http://" + Consts.host() + "/xxt/gx/activity/xxt/VideoTest.apk";
	private static final String DOWNAPK_LFT = "http://" + Consts.host() + "/xxt/gx/activity/xxt/lftForPhone.apk";
	private static final String PACKNAME_LFT = "com.lftFdwForPhone";
	private static final int[][] ITEMS = { 
		{ R.string.question_bank, R.drawable.ic_question_bank },
		{ R.string.week_practice, R.drawable.ic_week_practice }, 
		{ R.string.day_practice, R.drawable.ic_day_practice },
		{ R.string.auto_learn, R.drawable.ic_auto_learn }, 
		{ R.string.local_disk, R.drawable.ic_video_share }, 
		{ R.string.video_share, R.drawable.ic_school_repoter_station}, 
		{ R.string.lefutong, R.drawable.ic_lefutong},
	};
	
	/**
	 * Set only by a successful isExsitApk call; it holds the activity class name that execAPK
	 * targets.
	 */
	private String className = null;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getAdapter().loadItems(toList(ITEMS));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case QUESTION_BANK:
			Log.i("******************", "QUESTION_BANK click");
			startActivity_sq(ResourceMainActivity.getIntent(getSchoolActivity(),
					QUESTION_BANK));
			break;
		case WEEK_PRACTICE:
			Log.i("******************", "WEEK_PRACTICE click");
			startActivity_sq(ResourceMainActivity.getIntent(getSchoolActivity(),
					WEEK_PRACTICE));
			break;
		case DAY_PRACTICE:
			Log.i("******************", "DAY_PRACTICE click");
			startActivity_sq(ResourceMainActivity.getIntent(getSchoolActivity(),
					DAY_PRACTICE));
			break;
		case AUTO_LEARN:
			Log.i("******************", "AUTO_LEARN click");
			startActivity_sq(ResourceMainActivity.getIntent(getSchoolActivity(),
					AUTO_LEARN));
			break;
		case LOCAL_DISK:{ // 本地盘
			Intent intent = new Intent(getSchoolActivity(),
					FileDialog.class);
			// The file browser starts in the app's download workspace in open mode, themed with
			// R.style.Default.
			intent.putExtra("START_PATH", mSchoolApp
					.getWorkspaceDownload().getAbsolutePath());
			intent.putExtra("OPEN", true);
			intent.putExtra("theme", R.style.Default);
			
			startActivity(intent);
			break;
		}
		case VIDEO_SHARE:{ // 视频共享
			execVideoAPK();
			break;
		}
		case LE_FU_TONG:{ //乐福通
			execLftApk();
			break;
		}
		
		}
		
	}
	
	private void execVideoAPK(){
		if(isExsitApk(PACKNAME)){
			execAPK(PACKNAME);
		}else {
			downloadAPK(DOWNAPK);
		}
	}
	
	private void execLftApk(){
		if(isExsitApk(PACKNAME_LFT)){
			execAPK(PACKNAME_LFT);
		}else {
			downloadAPK(DOWNAPK_LFT);
		}
	}
	
	/**
	 * Returns 0 once the view intent has been started, or -1 after logging any exception;
	 * downloadAPK ignores the value.
	 */
	private int download(String url) {
		int ret = -1;
		try {
			Uri uri = Uri.parse(url);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			ret = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Scans the activities matching ACTION_MAIN and stops at the first whose package equals
	 * packname. For an app with several such activities, className gets whichever one the package
	 * manager lists first.
	 */
	private boolean isExsitApk(String packname){
		boolean isExsit = false;
		PackageManager pm = getPackageManager();
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(new Intent(
				Intent.ACTION_MAIN), 0);
		for (ResolveInfo resolveInfo : resolveInfos) {
			String nameapp = resolveInfo.activityInfo.name;
			String namepack = resolveInfo.activityInfo.packageName;
			if (packname.equals(namepack)) {
				isExsit = true;
				className = nameapp;
				break;
			}
		}
		return isExsit;
	}

	private void downloadAPK(final String url) {
		new CustomDialog(getSchoolActivity())
				.setTitle(R.string.download)
				.setMessage(
						getResources().getString(R.string.download_wanted))
				.setPositiveButton(R.string.download,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								download(url);
								dialog.dismiss();
							}

						}).setNegativeButton(R.string.cancel, null).show();
	}
	
	private void execAPK(String packname){
		Intent mainIntent = new Intent();
		mainIntent.setAction(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Passes the current account's user id to the launched app as a string extra.
		mainIntent.putExtra("xxt_userid", String.valueOf(getAccount().getUserId()));
		mainIntent.setComponent(new ComponentName(packname, className));
		startActivity(mainIntent);
	}
}
