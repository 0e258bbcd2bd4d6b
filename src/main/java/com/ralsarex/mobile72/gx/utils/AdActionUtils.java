/*
 * Turns an ad link into an Intent for one of four web-view activities and can launch it. getIntent
 * chooses the activity with two switches: type 1 versus any other type, and needPost "1" versus
 * anything else. Only type-1 intents carry subid. open records a "clickAdv" analytics event, then
 * starts the intent only if getIntent built one.
 */
package com.ralsarex.mobile72.gx.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralsarex.mobile72.gx.activity.WebViewADbyWallActivity;
import com.ralsarex.mobile72.gx.activity.WebViewActivity;
import com.ralsarex.mobile72.gx.activity.WebViewAdActivity;
import com.ralsarex.mobile72.gx.activity.WebViewbyWallActivity;
import com.umeng.analytics.MobclickAgent;

public class AdActionUtils {
	
	public static Intent getIntent (Context context , String action, String needPost, int type, long subid, String title) 
	{
		Intent mIntent = null;
		if(type == 1){
			if (!TextUtils.isEmpty(action) && action.startsWith("http")) {
				if ("1".equals(needPost)) {
					mIntent = new Intent(context, WebViewADbyWallActivity.class);
					mIntent.putExtra("url", action);
					mIntent.putExtra("subid", subid);
					mIntent.putExtra("title", title);
					
				} else {
					mIntent = new Intent(context, WebViewbyWallActivity.class);
					mIntent.putExtra("url", action);
					mIntent.putExtra("subid", subid);
					mIntent.putExtra("title", title);
				}
			}
		}else{
				if (!TextUtils.isEmpty(action) && action.startsWith("http")) {
					if ("1".equals(needPost)) {
						mIntent = new Intent(context, WebViewAdActivity.class);
						mIntent.putExtra("url", action);
						mIntent.putExtra("title", title);
					} else {
						mIntent = new Intent(context, WebViewActivity.class);
						mIntent.putExtra("url", action);
						mIntent.putExtra("title", title);
					}
				}
		}
		return mIntent;
	}
	
	
	public static void open (Context context , String action, String needPost, int type, long subid, String title)
	{
		//统计一下友盟的数据哈
		MobclickAgent.onEvent(context, "clickAdv");
		Intent mIntent = getIntent(context, action, needPost, type, subid, title);
		// When the intent is null because there is no http link, nothing is started and no error
		// is shown.
		if (mIntent != null) {
			context.startActivity(mIntent);
		}
	}
	
}
