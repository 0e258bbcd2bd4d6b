/*
 * Shows a web page, whose URL is held in an Article's content, inside a WebView and links that
 * page to the app. start packs the article and a title into an Intent. onCreate reads them back,
 * sets up the WebView, shows a loading dialog that onPageFinished dismisses, and loads the URL.
 * Links on the starting URL's host stay in the WebView, and other links go to outside activities.
 * Page scripts call JsInteration through the "androidMethod" object, and onUpdate turns the
 * resulting task replies into toasts.
 */
package com.telnenix.android.school.topic;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.Article;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.JiaXiaoYuanNews;
import com.telnenix.android.school.data.Result;
import com.telnenix.android.school.fragment.main.NewCircleFragment;
import com.telnenix.android.school.fragment.main.NewNewsFragment;
import com.telnenix.android.school.utils.DownloadService;
import com.telnenix.android.school.utils.OtherAppUtils;
import com.ralsarex.mobile72.gx.utils.ProgressDialogUtils;
import com.telnenix.android.school.utils.UIUtilities;
import com.telnenix.android.school.widget.SimpleProgressDialog;

import java.net.URISyntaxException;

public class Html5Activity extends SchoolActivity {

	private WebView webview;
	private View titleView;
	private Article article;
	private TextView title_tv;
	/**
	 * Its max is set to 100 so the WebView's 0–100 load progress maps onto it directly;
	 * ProgressChromeClient hides it when progress reaches 100.
	 */
	ProgressBar pb;
	SimpleProgressDialog loadingDialog;
	/**
	 * Title text from the "showtitle" extra, put in the title bar by initTopTitle.
	 */
	private String showTitle; 

	/**
	 * The article goes in as a Serializable extra, because onCreate reads it back with
	 * getSerializableExtra under the same "article" key.
	 */
	public static void start(Context context, Article article, String showtitle) {
		Intent intent = new Intent(context, Html5Activity.class);
		intent.putExtra("article", article);
		intent.putExtra("showtitle", showtitle);
		context.startActivity(intent);
	}

	@JavascriptInterface
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_html6);
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setMax(100);
		// This dialog is shown before anything loads and is closed by
		// strategyWebViewClient.onPageFinished.
		ProgressDialogUtils.showProgressDialog("加载中...", Html5Activity.this, false);
		webview = (WebView) findViewById(R.id.webView);
		webview.setDownloadListener(new MyWebViewDownLoadListener());
		webview.getSettings().setGeolocationEnabled(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.setWebChromeClient(new GeoClient());
		webview.getSettings().setDomStorageEnabled(true);// 为了localStorage
		webview.setWebChromeClient(new ProgressChromeClient());
		webview.setVisibility(View.VISIBLE);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.setWebViewClient(new WebViewClient());
		webview.setWebViewClient(new strategyWebViewClient());
		// Each setWebChromeClient or setWebViewClient call replaces the one before it, so this
		// client and strategyWebViewClient are the ones in effect. Through its superclasses this
		// client still drives pb and grants geolocation.
		webview.setWebChromeClient(new strategyWebChromeClient());
		// Every page loaded in this WebView, including pages reached by links, can call the
		// @JavascriptInterface methods of JsInteration as window.androidMethod.
		webview.addJavascriptInterface(new JsInteration(), "androidMethod");
		// The intent must carry an article, because the loadUrl call below dereferences it.
		article = (Article) getIntent().getSerializableExtra("article");
		showTitle = getIntent().getStringExtra("showtitle");
		// Must run after showTitle is read, since it copies that value into the title view.
		initTopTitle();
		webview.loadUrl(article.getContent());
		
	}

	@Override
	protected void onPause() {
		// Pauses the WebView's extra processing, such as JavaScript timers, while the activity is
		// in the background; onResume undoes this.
		webview.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webview.onResume();
	}

	private void initTopTitle() {
		TextView title_btn_left = (TextView) findViewById(R.id.title_btn_left);
		title_btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(showTitle);
	}

	private void init() {
		article = (Article) getIntent().getSerializableExtra("article");
	}

	/**
	 * Handles replies from task requests. what 99 is the points reply: on success it shows a
	 * confirmation and closes the page, otherwise it shows the server's summary. what 12 shows a
	 * toast when the code request succeeds. Any failure is passed to onRequestFail.
	 */
	@Override
	public void onUpdate(int what, BaseData result, boolean successed) {
		if (what == 99) {
			if (!successed) {
				onRequestFail(result);
			} else {
				Result resultData = (Result) result;
				if (resultData.isSucced()) {
					UIUtilities.showToast(Html5Activity.this, R.string.use_point_success);
					finish();
				} else {
					UIUtilities.showToast(Html5Activity.this, resultData.getSummary());
				}
			}
		}else if(what == 12){
			if(successed){
				UIUtilities.showToast(Html5Activity.this, "获取验证码成功，已经发送至账号绑定手机上，请注意查收。");
			}else{
				onRequestFail(result);
			}
		}
	}

	/**
	 * Updates the bar before calling super, so GeoClient's geolocation handling is kept.
	 */
	private class ProgressChromeClient extends GeoClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);
			if (newProgress == 100) {
				// Nothing in this class makes the bar visible again, so later navigations inside
				// this activity show no bar.
				pb.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
			
		}
	}

	/**
	 * Does not download inside the WebView. It logs the request details and hands the URL to
	 * whatever activity handles ACTION_VIEW for it.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {

			Log.i("tag", "url=" + url);
			Log.i("tag", "userAgent=" + userAgent);
			Log.i("tag", "contentDisposition=" + contentDisposition);
			Log.i("tag", "mimetype=" + mimetype);
			Log.i("tag", "contentLength=" + contentLength);
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	/**
	 * Bridge object exposed to page JavaScript. The WebView calls these methods on its own
	 * background thread, not the UI thread.
	 */
	public class JsInteration {

		@JavascriptInterface
		public void toAndroidWebView(String url, String title) {
			System.out.println("========url==========="+url);
			Article article = new Article();
			article.setContent(url);
			Html5Activity.start(Html5Activity.this, article, title);
		}

		/**
		 * 获取校园APP是否安装
		 * 
		 * @return 1为安装，0为未安装。
		 */
		@JavascriptInterface
		public String getApkIsInstalled() {
			// Returns a string, "1" or "0", so the page receives text rather than a boolean.
			return NewCircleFragment.isXiaoYuanInstalled(Html5Activity.this) ? "1" : "0";
		}

		/**
		 * 更新未读消息
		 */
		@JavascriptInterface
		public void updateUnRead() {
			// Tells NewNewsFragment's static handler to refresh its unread count. That handler
			// must already exist when the page calls this.
			Message msg = new Message();
			msg.what = OtherAppUtils.UPDATEUNREAD;
			NewNewsFragment.mhandler.sendMessage(msg);
			JiaXiaoYuanNews jiaXiaoYuanNews = Html5Activity.this.getDataSource().getJiaXiaoYuanNews(getAccountName());
			// Marks the current account's stored record as read and writes it back; nothing is
			// stored when there is no record.
			if (jiaXiaoYuanNews != null) {
				jiaXiaoYuanNews.setIs_read(1);
				Html5Activity.this.getDataSource().insertJiaXiaoYuanNews(jiaXiaoYuanNews);
			}
			Log.d("lyao", "===============updateUnRead is click=============");
		}

		/**
		 * 下载安装APK
		 * 
		 * @param url
		 *            APK路径
		 */
		@JavascriptInterface
		public void startApkInstall(String url) {
			// Passes the page-supplied URL directly to DownloadService, together with a display
			// name and the launcher icon.
			DownloadService.luanch(Html5Activity.this, "校园家", url, R.drawable.xy_launcher);
		}

		/**
		 * 把电话号码和验证码传回java，使用积分
		 * 
		 * @param tel
		 *            手机号
		 * @param dentify
		 *            验证码
		 */
		@JavascriptInterface
		public void firstLoginUsePoint(String tel, String dentify) {
			// Starts a points request using the current user or child id; the reply arrives in
			// onUpdate.
			Html5Activity.this.getTaskManager().UsePoint(
					Html5Activity.this.getUserOrChildId(), tel, 9, dentify);
		}
		
		/**
		 * 获取手机号
		 */
		@JavascriptInterface
		public String getTel() {
			// getAccount must return an account here, because its result is dereferenced directly.
			return Html5Activity.this.getAccount().getTel();
		}
		
		/**
		 * 获取账号的积分号码
		 */
		@JavascriptInterface
		public String getPointTel() {
			return Html5Activity.this.getAccount().getPointsdn();
		}

		/**
		 * 获取验证码
		 * @param tel
		 * 验证码电话号码
		 */
		@JavascriptInterface
		public void getDentify(String tel){
			Html5Activity.this.getTaskManager().getVCode(tel,2);
		}
	}

	private class strategyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				// The "http" prefix already matches "https" URLs. Any URL beginning with one of
				// these prefixes is treated as a web link.
				if (url.startsWith("http") || url.startsWith("https")
						|| url.startsWith("ftp")) {
					// Only the page's own site stays here, with the bridge; other sites open outside.
					if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(article.getContent()).getHost())) {
						view.loadUrl(url);
					} else {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				} else {
					// Other schemes are parsed as intent: URIs. Adding BROWSABLE and clearing the
					// component and selector means only activities that accept browsable intents
					// can receive the intent, not a class chosen by the page.
					Intent intent = Intent.parseUri(url,
							Intent.URI_INTENT_SCHEME);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
				view.loadUrl(url);
			}

			// Returning true means the WebView never navigates by itself; every branch above does
			// its own loading or launching.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			ProgressDialogUtils.dismissProgressBar();
		}
	}

	private class strategyWebChromeClient extends ProgressChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		/**
		 * Trims long titles: a 12-character title becomes its first 8 characters followed by
		 * "...".
		 */
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			String _title;
			if (title.length() > 8) {
				_title = title.substring(0, 8) + "...";
			} else {
				_title = title;
			}
			
		}
		
	}

	/**
	 * Grants location to any origin that asks. The false retain flag means the grant is not
	 * remembered, so later requests prompt this method again.
	 */
	class GeoClient extends WebChromeClient {
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// 第一个参数为请求的来源，第二个参数为允许定位
			callback.invoke(origin, true, false);
		}
	}
}
