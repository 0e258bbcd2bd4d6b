package com.ralsarex.mobile72.gx.activity;

import android.content.Context;
import android.content.Intent;

/**
 * A page the class circle links to: the page at the "url" extra under the "title" extra.
 */
public class PublicWebViewActivity extends WebViewHdActivity {

	/** The circle passes false for share: its pages are shown as they are, with nothing added. */
	public static void actionStart(Context context, String url, String title, boolean share) {
		context.startActivity(new Intent(context, PublicWebViewActivity.class)
				.putExtra("url", url).putExtra("title", title));
	}
}
