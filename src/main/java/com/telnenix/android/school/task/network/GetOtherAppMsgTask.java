/*
 * Fetches JSON from a caller-given URL by GET through AbstractAsyncRequestTask, taking no Bundle
 * or command name, and parses the reply into an OtherAppMsgResult.
 */
package com.telnenix.android.school.task.network;

import com.telnenix.android.school.data.OtherAppMsgResult;
import com.telnenix.android.school.task.AbstractAsyncRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class GetOtherAppMsgTask extends AbstractAsyncRequestTask<OtherAppMsgResult> {

	public GetOtherAppMsgTask(String url) {
		super(url, false, RequestMethod.GET);
	}

	@Override
	protected OtherAppMsgResult handleResponse(JSONObject jsonObject) throws Exception {
		return OtherAppMsgResult.fromJsonObject(jsonObject);
	}

	@Override
	protected HttpGet getHttpGet() throws Exception {
		// The request is built from mRequestUrl with no extra headers or parameters.
		return new HttpGet(mRequestUrl);
	}

	@Override
	protected HttpPost getHttpPost() throws Exception {
		// No POST is built: the task is created with RequestMethod.GET.
		return null;
	}

}
