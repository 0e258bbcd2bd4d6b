/*
 * POST request whose URL is the newer topic list command. Unlike GettopicinfolistRequest it sends
 * no topic id, since prepareParams adds nothing.
 */
package com.telnenix.android.school.ext.request;

import android.os.Bundle;

import com.telnenix.android.school.ext.CommandTypeExt;
import com.telnenix.android.school.request.PostRequest;

/**
 * 专题消息内容列表请求(new)
 */
public class GettopicinfolistnewRequest extends PostRequest {

	public GettopicinfolistnewRequest() {
		setUrl(CommandTypeExt.GETTOPICINFOLIST_NEW.stringValue());
	}

	@Override
	public void prepareParams(Bundle params) {
	}
}
