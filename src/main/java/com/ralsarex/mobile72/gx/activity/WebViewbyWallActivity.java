/*
 * Opens a web page inside the app for an account whose default-user value is 1, and otherwise
 * sends the user to the login screen. When an access token exists, the page is loaded with a POST
 * carrying it as a form field. The upload button leads, through the camera or the album, to
 * SendToPhotoWallActivity with subid; when that screen returns, the page is posted again to
 * refresh it. The back key walks the web history and, at the last step, reloads the start page
 * instead. When the screen was opened from a notification and it is the last activity left in the
 * app's task, onDestroy starts MainActivity.
 */
package com.ralsarex.mobile72.gx.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralsarex.lib.util.FileUtils;
import com.ralsarex.lib.util.LogUtils;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.app.BaseActivity;
import com.ralsarex.mobile72.gx.app.BaseApplication;
import com.ralsarex.mobile72.gx.data.AccountData;
import com.ralsarex.mobile72.gx.utils.ActivityUtils;
import com.ralsarex.mobile72.gx.utils.FullscreenableChromeClient;
import com.ralsarex.mobile72.gx.utils.StringUtils;
import com.ralsarex.mobile72.gx.utils.T;
import com.telnenix.android.school.utils.UIUtilities;
import com.ralsarex.mobile72.gx.utils.Utilities;
import com.telnenix.android.school.activity.LoginActivity;
import com.telnenix.android.school.widget.CustomDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class WebViewbyWallActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String FROM = "from";
	public static final String KEY_TITLE = "title";
	public static final String KEY_URL = "url";
	public static final String KEY_SUBID = "subid";
	public static final String KEY_TOKEN = "token";
	public static final String TAG = WebViewbyWallActivity.class
			.getSimpleName();
	/**
	 * Value of the FROM extra that marks a launch from a notification; it sets mNotify to 1.
	 */
	public static String FROM_NOTIFY = "from_notify";

	private String title;
	private String token;
	private WebView mWebView;
	private Button mSet;
	private String url;
	/**
	 * Kept after loadUrl so that returning from the upload screen can post the same body again.
	 */
	private String postData = "";
	private boolean flag = false;
	private CustomDialog choosePicDialog;
	private static final int REQUEST_ADD_PIC = 3;
	/**
	 * Forwarded to the photo wall screen with each picked picture; it is 0 when the launching
	 * intent has no KEY_SUBID extra.
	 */
	private long subid;
	private int mNotify = 0;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AccountData account = BaseApplication.getInstance()
				.getDefaultAccount();
		// Any value other than 1 opens the login screen and closes both MainActivity and this
		// screen without building the page.
		if (account.getDefaultUser() != 1) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			MainActivity.instance.finish();
			finish();
		} else {
			// Clears the stored push message, since this screen is now handling it.
			BaseApplication.getInstance().tmpPushMsg = null;
			setContentView(R.layout.activity_webview);
			String from = getIntent().getStringExtra(FROM);
			if ((!StringUtils.isEmpty(from)) && FROM_NOTIFY.equals(from)) {
				mNotify = 1;
			}
			title = getIntent().getStringExtra(KEY_TITLE);
			url = getIntent().getStringExtra(KEY_URL);
			subid = getIntent().getLongExtra(KEY_SUBID, 0);
			token = BaseApplication.getInstance().getAccessToken();
			// An empty or missing title falls back to the 详情 label.
			title = TextUtils.isEmpty(title) ? "详情" : title;
			setTitle(title);
			findViewById(R.id.back).setOnClickListener(this);
			// Only a URL starting with http, which also covers https, gets a WebView. Otherwise
			// only a toast is shown and mWebView stays null, which is why the later lifecycle and
			// result methods check it.
			if (!url.startsWith("http")) {
				T.showShort(this, "地址格式不对");
			} else {
				mSet = (Button) findViewById(R.id.set);
				mSet.setVisibility(View.VISIBLE);
				mSet.setText("上传图片");
				mSet.setOnClickListener(this);
				mWebView = (WebView) findViewById(R.id.webView);
				mWebView.setWebChromeClient(new WebChromeClient());
				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						Log.i("url==shouldOverrideUrlLoading", url);
						boolean flag = false;
						// http and https links stay in the WebView because false is returned. Any
						// other scheme, such as tel: or mailto:, is handed to another app through
						// ACTION_VIEW and not loaded here. If no app can take it, the error is
						// only logged.
						if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
							flag = false;
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								LogUtils.e(e.getMessage());
							}
							flag = true;
						}
						return flag;
					}
				});

				FullscreenableChromeClient mFullscreenableChromeClient = new FullscreenableChromeClient(
						this);
				mWebView.setWebChromeClient(mFullscreenableChromeClient);

				// Each setWebChromeClient call replaces the previous one, so this plain
				// WebChromeClient is the one in effect.
				mWebView.setWebChromeClient(new WebChromeClient());
				WebSettings webSettings = mWebView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				Utilities.setPageCacheCapacity(webSettings);
				loadUrl();
			}
		}
	}

	/**
	 * Without a token the page is fetched with a GET. With a token, the body is the token
	 * URL-encoded as appToken: a token "a b" becomes appToken=a+b.
	 */
	private void loadUrl() {
		if (StringUtils.isEmpty(token)) {
			mWebView.loadUrl(url);
		} else {
			try {
				postData = "appToken" + "="
						+ URLEncoder.encode(token, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LogUtils.e(e.getMessage());
				UIUtilities.showToast(this, "appToken编码错误");
				finish();
			}
			mWebView.postUrl(url, EncodingUtils.getBytes(postData, "base64"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.set:
			// Accounts with origin 1 only get a long toast; every other origin gets the picture
			// source dialog.
			int origin = getCurAccount().getOrigin();
			if (origin == 1) {
				Toast.makeText(this, "您不是和教育用户无法查看。如需开通业务，请联系学校专属项目经理。",
						Toast.LENGTH_LONG).show();
			} else {
				getPhoto();
			}
			break;

		default:
			break;
		}
	}

	@SuppressWarnings({ "deprecation", "static-access" })
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			this.mWebView.removeAllViews();
			this.mWebView.destroy();
		}
		Utilities.setConfigCallback(null);

		// Drops any queued network requests tagged with this screen's name so they do not finish
		// after it is gone.
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		if (mNotify == 1) {
			// Opened from a notification: if this is the only activity left
			// in the app's task, bring up the main screen afterwards
			ActivityManager _am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = _am
					.getRunningTasks(Integer.MAX_VALUE);
			ActivityManager.RunningTaskInfo runningTaskInfo = null;
			// Takes the first running task whose base activity belongs to this package as the
			// app's task.
			for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
				if (taskInfo.baseActivity.getPackageName().equals(
						getPackageName())) {
					runningTaskInfo = taskInfo;
					break;
				}
			}
			LogUtils.e("runningTaskInfo--" + runningTaskInfo);
			if (runningTaskInfo != null) {
				LogUtils.e("runningTaskInfo-numActivities-"
						+ runningTaskInfo.numActivities);
			}
			if (runningTaskInfo != null && runningTaskInfo.numActivities == 1) {
				LogUtils.e("runningTaskInfo--" + runningTaskInfo.numActivities
						+ ";" + runningTaskInfo.topActivity.getClassName());
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Builds a bottom-anchored, full-width dialog with camera, album and cancel buttons; each
	 * button dismisses it first. The camera uses request 1005 and the album uses REQUEST_ADD_PIC,
	 * so both paths end in onActivityResult.
	 */
	private void getPhoto() {
		choosePicDialog = new CustomDialog(this, true);

		choosePicDialog.setCustomView(R.layout.pic_select_dlg);
		Window window = choosePicDialog.getDialog().getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout lyDlg = (LinearLayout) choosePicDialog
				.findViewById(R.id.dialog_layout);
		lyDlg.setPadding(0, 0, 0, 0);
		Button btnTakePhoto = (Button) choosePicDialog
				.findViewById(R.id.btnTakePhoto);
		Button btnAlbum = (Button) choosePicDialog.findViewById(R.id.btnAlbum);
		Button btnCancel = (Button) choosePicDialog
				.findViewById(R.id.btnCancel);

		btnTakePhoto.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePicDialog.dismiss();
				ActivityUtils.startTakePhotActivity(WebViewbyWallActivity.this,
						1005);
			}
		});

		btnAlbum.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePicDialog.dismiss();
				UIUtilities.showChoosePhotoDialog(WebViewbyWallActivity.this,
						REQUEST_ADD_PIC);

			}
		});

		btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePicDialog.dismiss();
			}
		});
		choosePicDialog.setCancelable(true);
		choosePicDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The album result is used whenever data is present; resultCode is not checked. The file
		// path is resolved from the returned content URI and then passed on as a file URI.
		case REQUEST_ADD_PIC:
			if (data != null) {
				String filePath = FileUtils.getPath(WebViewbyWallActivity.this,
						data.getData());
				LogUtils.d("filePath:" + filePath);
				Intent _intent = SendToPhotoWallActivity.getWallIntent(
						WebViewbyWallActivity.this, Uri.fromFile(new File(
								filePath)), subid);
				startActivityForResult(_intent, 1009);
			}
			break;
		case 1005:
			// A camera result is acted on only when the result is RESULT_OK.
			if (resultCode == RESULT_OK) {
				onTakePhotoSucced(data);
			}
			break;
		case 1009:
			// 从上传界面返回，刷新界面
			if (mWebView != null) {
				LogUtils.d("从上传界面返回，刷新界面");
				mWebView.postUrl(url,
						EncodingUtils.getBytes(postData, "base64"));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The photo is read from the app's upload output file, not from the intent, which is only
	 * logged.
	 */
	private void onTakePhotoSucced(Intent data) {
		LogUtils.d("onTakePhotoSucced:" + data);
		String filePath = mApp.getUploadImageOutputFile().toString();
		LogUtils.d("filePath:" + filePath);
		Intent _intent = SendToPhotoWallActivity.getWallIntent(this,
				Uri.fromFile(new File(filePath)), subid);
		startActivityForResult(_intent, 1009);
	}

	/**
	 * The WebView's onPause and onResume follow the activity's own lifecycle.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mWebView != null) {
			mWebView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWebView != null) {
			mWebView.onResume();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// canGoBack with no entry two steps back means exactly one page lies behind. In that
			// case the start page is reloaded, and after one second, once the reload has become
			// the current entry, the history is cleared. Either branch consumes the key by
			// returning true.
			if (mWebView != null && mWebView.canGoBack()) {
				Log.d("url==onKeyDown", mWebView.getUrl());
				if (!mWebView.canGoBackOrForward(-2)) {
					// Only one step back left: reload the start page and drop the history
					loadUrl();
					mWebView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mWebView.clearHistory();
						}
					}, 1000);
				} else {
					mWebView.goBack();
				}
				return true;
			} else {
				// With no web history, the screen is finished and the key still goes on to the
				// default handling.
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
