/*
 * Shows a detail page for one of three external apps, chosen by the app_type extra (1, 2 or 3),
 * each with its own layout and button. On creation the button reads as open ("打开") when isExsitApk
 * finds the package installed and as download ("下载") otherwise. A click checks again: if the app
 * is installed it is launched with an explicit MAIN/LAUNCHER intent carrying the user id (and for
 * types 2 and 3 an encrypted token), and a visit is recorded through the task manager; if not, a
 * confirmation dialog offers to open the download address in a viewer. isExsitApk also fills
 * className, which execAPK needs, so the check must run before that launch.
 */
package com.telnenix.android.school.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.Consts;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.utils.DESPlus72;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.widget.CustomDialog;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class OtherAppDetailActivity extends SchoolActivity{
	
	//lft
	private final static String PACKNAME_LFT = "com.lftFdwForPhone";
	private final static String DOWNAPK_LFT = "http://" + Consts.host() + "/xxt/gx/activity/xxt/lftForPhone.apk";
	//bbqn
	private final static String PACKNAME_BBQN = "com.talkweb.dadwheregoing2";
	/**
	 * Fixed launcher activities for bbqn and yry; lft has no such constant, so its activity is
	 * looked up at run time into className.
	 */
	private final static String LAUNCHER_BBQN = "com.talkweb.daddygowhere.ui.ActivitySplash";
	private final static String DOWNAPK_BBQN = "http://bcs.duapp.com/wheregoing/apk/xxt/gx_xxt_signed.apk";
	//yry
	private final static String PACKNAME_YRY = "net.bhyf.babytrain";
	private final static String LAUNCHER_YRY = "net.youjiaoyun.mobile.ui.protal.LoginActivity_";
	/**
	 * Consts.host() is read once, when the class is initialised, for the addresses built from it.
	 */
	private final static String DOWNAPK_YRY = "http://" + Consts.host() + ":48086/bhyf-api/popularize.htm";
	
	private int type;
	/**
	 * Set only by isExsitApk to the matching activity name and read by execAPK.
	 */
	private String className;
	private Button lft_btn;
	private Button bbqnr_btn;
	private Button yry_btn;
	
	/**
	 * Puts the type under app_type, the key onCreate reads.
	 */
	public static Intent getIntent(Context context, int type){
		Intent intent = new Intent(context, OtherAppDetailActivity.class);
		intent.putExtra("app_type", type);
		return intent;
	}
	
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		Bundle extras = getIntent().getExtras();
		// Without extras the activity finishes without setting a layout.
		if(extras == null){
			L.e(this, "extras is null");
			finish();
		}
		else{
			// getInt gives 0 for a missing key, which matches no branch; any type other than 1 to
			// 3 sets no layout, though the title is still set.
			type = extras.getInt("app_type");
			if(type == 1){
				setContentView(R.layout.other_app_detial);
				lft_btn = (Button)findViewById(R.id.lft_start_detail_btn);
				// The label shows install state only at creation; each click checks again, so an
				// old label still leads to the right action.
				if(isExsitApk(PACKNAME_LFT))
					lft_btn.setText("打开");
				else
					lft_btn.setText("下载");
				lft_btn.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						execLftApk();
					}
				});
			}
			else if(type == 2){
				setContentView(R.layout.other_app_detial2);
				bbqnr_btn = (Button)findViewById(R.id.bbqnr_start_btn);
				if(isExsitApk(PACKNAME_BBQN))
					bbqnr_btn.setText("打开");
				else
					bbqnr_btn.setText("下载");
				bbqnr_btn.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						execBBQNApk();
					}
				});
			}
			else if(type == 3){
				setContentView(R.layout.other_app_detial3);
				yry_btn = (Button)findViewById(R.id.yry_start_btn);
				if(isExsitApk(PACKNAME_YRY))
					yry_btn.setText("打开");
				else
					yry_btn.setText("下载");
				yry_btn.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						execYRYApk();
					}
				});
			}
			setTitle("详细");
		}
	}
	
	/**
	 * Builds "userId|milliseconds", for user 42 "42|" followed by the current time in ms, and
	 * encrypts it with DESPlus72. On any exception the trace is printed and result is returned as
	 * it stood, empty if the cipher could not be built.
	 */
	private String getToken(){
		String result = "";
		DESPlus72 des;
		try {
			des = new DESPlus72("YOUR_KEY");
			result = String.valueOf(getAccount().getUserId()) + "|" + new Date().getTime();
			result = des.encrypt(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private void execYRYApk(){
		if(isExsitApk(PACKNAME_YRY)){
			execYRYAPK(PACKNAME_YRY);
			// The visit is counted after startActivity returns; each app passes its own fixed id
			// to addThirdAppVisit.
			getTaskManager().addThirdAppVisit(4);  //访问次数统计
		}
		else{
			downloadAPK(DOWNAPK_YRY);
		}
	}
	
	/**
	 * Launches the fixed LAUNCHER_YRY activity in the given package, with the user id as a string
	 * and the token as extras; startActivity throws ActivityNotFoundException if the package lacks
	 * that activity.
	 */
	private void execYRYAPK(String packname){
		Intent mainIntent = new Intent();
		mainIntent.setAction("android.intent.action.MAIN");
		mainIntent.addCategory("android.intent.category.LAUNCHER");
		mainIntent.putExtra("xxt_userid", String.valueOf(getAccount().getUserId()));
		mainIntent.putExtra("xxt_token", getToken());
		Log.d("debug", String.valueOf(getAccount().getUserId()));
		mainIntent.setComponent(new ComponentName(packname, LAUNCHER_YRY));
		startActivity(mainIntent);
	}
	
	private void execBBQNApk(){
		if(isExsitApk(PACKNAME_BBQN)){
			execBBQNAPK(PACKNAME_BBQN);
			getTaskManager().addThirdAppVisit(2);  //访问次数统计
		}
		else{
			downloadAPK(DOWNAPK_BBQN);
		}
	}
	
	private void execLftApk(){
		if(isExsitApk(PACKNAME_LFT)){
			execAPK(PACKNAME_LFT);
			getTaskManager().addThirdAppVisit(1);  //访问次数统计
		}
		else{
			downloadAPK(DOWNAPK_LFT);
		}
	}
	
	/**
	 * Same launch as execYRYAPK, but aimed at LAUNCHER_BBQN.
	 */
	private void execBBQNAPK(String packname){
		Intent mainIntent = new Intent();
		mainIntent.setAction("android.intent.action.MAIN");
		mainIntent.addCategory("android.intent.category.LAUNCHER");
		mainIntent.putExtra("xxt_userid", String.valueOf(getAccount().getUserId()));
		mainIntent.putExtra("xxt_token", getToken());
		Log.d("debug", String.valueOf(getAccount().getUserId()));
		mainIntent.setComponent(new ComponentName(packname, LAUNCHER_BBQN));
		startActivity(mainIntent);
	}
	
	private boolean isExsitApk(String packname){
		boolean isExsit = false;
		List<ResolveInfo> resolveInfos = null;
		PackageManager pm = this.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		// Lists every activity that answers a bare ACTION_MAIN intent; this query runs before the
		// install check, even when the package is absent.
		resolveInfos = pm.queryIntentActivities(mainIntent,0);
		try {
			PackageInfo packageInfo = new PackageInfo();
			// getPackageInfo throws NameNotFoundException when the package is not installed, which
			// returns false at once.
			packageInfo = pm.getPackageInfo(packname, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			isExsit = false;
			return isExsit;
		}
		isExsit = true;
		// The result is already true here; the loop only stores the first matching activity of the
		// package in className for execAPK.
		for (ResolveInfo resolveInfo : resolveInfos) {
			String nameapp = resolveInfo.activityInfo.name;		
			String namepack = resolveInfo.activityInfo.packageName;
			if(packname.equals(namepack)){
				isExsit = true;
				className = nameapp;
				break;
			}
		}
		return isExsit;
	}
	
	/**
	 * 用浏览器打开指定的下载地址
	 * 
	 * @param downloadUrl APK下载地址
	 * @return 0：已打开下载页面；-1：打开失败
	 */
	private int download(String downloadUrl) {
		// Returns 0 once the viewer starts, or -1 if startActivity throws, as when no app handles
		// the URI.
		int resultCode = -1;
		try {
			Uri uri = Uri.parse(downloadUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			resultCode = 0;
		} catch (Exception e) {
			// 处理系统异常
			e.printStackTrace();
		}
		return resultCode;
	}
	
	/**
	 * Asks before leaving the app; the positive button opens the address and dismisses the dialog,
	 * and the cancel button gets no listener.
	 */
	private void downloadAPK(final String url){
		new CustomDialog(this)
		.setTitle(R.string.download)
		.setMessage(getResources().getString(R.string.download_wanted))
		.setPositiveButton(R.string.download, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				download(url);
				dialog.dismiss();
			}

		})
		.setNegativeButton(R.string.cancel, null)
		.show();
	}
	
	/**
	 * Unlike the other launchers it adds no token and takes the activity from className, so it
	 * relies on a prior isExsitApk call for this package.
	 */
	private void execAPK(String packname){
		Intent mainIntent = new Intent();
		mainIntent.setAction("android.intent.action.MAIN");
		mainIntent.addCategory("android.intent.category.LAUNCHER");
		mainIntent.putExtra("xxt_userid", String.valueOf(getAccount().getUserId()));
		mainIntent.setComponent(new ComponentName(packname, className));
		startActivity(mainIntent);
	}
	
}
