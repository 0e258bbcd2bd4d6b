/*
 * Builds the nearby-activities request. The constructor stores affirmtime and points the URL at
 * the nearbyinfo command. prepareParams sends affirmtime as the only parameter, and needToken says
 * no token is needed.
 */
package com.telnenix.android.school.ext.request;

import android.os.Bundle;

import com.telnenix.android.school.ext.CommandTypeExt;
import com.telnenix.android.school.request.PostRequest;

/**
 * 附近活动列表请求
 * */
public class NearByInfolistRequest extends PostRequest {

	private String affirmtime = "";

	public NearByInfolistRequest(String affirmtime) {
		this.affirmtime = affirmtime;
		setUrl(CommandTypeExt.NEARBYINFO.stringValue());
	}

	@Override
	public void prepareParams(Bundle params) {
		params.putString("affirmtime", affirmtime);
	}

	@Override
	public boolean needToken() {
		return false;
	}

}
