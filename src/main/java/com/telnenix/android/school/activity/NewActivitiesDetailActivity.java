/*
 * Shows an activity's detail page by loading into a WebView the URL passed as the intent's
 * serializable "url" extra, under a fixed title.
 */
package com.telnenix.android.school.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;

public class NewActivitiesDetailActivity extends SchoolActivity{
	
	private WebView webView;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
		
		setContentView(R.layout.new_activities_detail_activity);
		setTitle("活动详情");
		
		Intent intent = getIntent();
		webView = (WebView) findViewById(R.id.webView1);
		url = (String) intent.getSerializableExtra("url");
		webView.loadUrl(url);
		webView.reload();
	}
	
}
