/*
 * Opens the URL from the "url" extra inside a WebView with JavaScript enabled; start both builds
 * the intent and launches it.
 */
package com.telnenix.android.school.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;

/**
 * 广告详情页：在WebView中打开给定的地址
 */
public class Html5DetailActivity extends SchoolActivity {

	public static void start(Context context, String url) {
		Intent intent = new Intent(context, Html5DetailActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html5_detail);
		setTitle(R.string.check_detail);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links that are followed inside this WebView instead of
		// handing them to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
