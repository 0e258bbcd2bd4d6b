/*
 * POST request for one topic's item list. The constructor keeps the topic id and sets the command
 * URL. prepareParams puts the id into the parameters as the decimal string topic_id.
 */
package com.telnenix.android.school.ext.request;

import android.os.Bundle;

import com.telnenix.android.school.ext.CommandTypeExt;
import com.telnenix.android.school.request.PostRequest;

/**
 * 专题消息内容列表请求
 */
public class GettopicinfolistRequest extends PostRequest {

	private long topicId;

	public GettopicinfolistRequest(long topicId) {
		this.topicId = topicId;
		setUrl(CommandTypeExt.GETTOPICINFOLIST.stringValue());
	}

	@Override
	public void prepareParams(Bundle params) {
		params.putString("topic_id", String.valueOf(topicId));
	}
}
