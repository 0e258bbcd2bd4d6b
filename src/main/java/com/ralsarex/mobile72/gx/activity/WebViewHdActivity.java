/*
 * Shows one web page in a plain screen: onCreate puts the "title" extra in the title bar and loads
 * the "url" extra in a WebView with JavaScript on. The left title button finishes the activity,
 * and the progress bar stays hidden.
 */
package com.ralsarex.mobile72.gx.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.app.BaseActivity;

/**
 * An activity's detail page: the page at the "url" extra under the "title" extra.
 */
public class WebViewHdActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain title_name, title_btn_left, pb and webView, because each is
		// looked up and used without a null check.
		setContentView(R.layout.topic_html6);
		((TextView) findViewById(R.id.title_name)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.title_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.pb).setVisibility(View.GONE);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
