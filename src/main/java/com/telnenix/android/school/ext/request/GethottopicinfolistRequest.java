/*
 * POST request whose URL is the hot-topic list command from CommandTypeExt. prepareParams adds
 * nothing, so the request carries no parameters.
 */
package com.telnenix.android.school.ext.request;

import android.os.Bundle;

import com.telnenix.android.school.ext.CommandTypeExt;
import com.telnenix.android.school.request.PostRequest;

/**
 * 热门专题内容列表请求
 */
public class GethottopicinfolistRequest extends PostRequest {

	public GethottopicinfolistRequest() {
		setUrl(CommandTypeExt.GETHOTTOPICINFOLIST.stringValue());
	}

	@Override
	public void prepareParams(Bundle params) {
	}
}
