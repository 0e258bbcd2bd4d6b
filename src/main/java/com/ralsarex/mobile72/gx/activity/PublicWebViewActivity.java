package com.ralsarex.mobile72.gx.activity;

import android.content.Context;
import android.content.Intent;

/**
 * A page the circle's web pages open: the page at the "url" extra under the "title" extra.
 */
public class PublicWebViewActivity extends WebViewHdActivity {

	/** newTask adds FLAG_ACTIVITY_NEW_TASK, for a context that is not an Activity. */
	public static void actionStart(Context context, String url, String title, boolean newTask) {
		Intent intent = new Intent(context, PublicWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
