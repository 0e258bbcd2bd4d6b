/*
 * Loads a video list with a plain HTTP GET, either to a fixed default address or to a URL the
 * caller supplies. It does not name a command the way the base API tasks do, and it parses the
 * JSON reply into a ListVideoResult.
 */
package com.telnenix.android.school.task.network;

import com.telnenix.android.school.Consts;
import com.telnenix.android.school.data.ListVideoResult;
import com.telnenix.android.school.task.AbstractAsyncRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class GetVideoListTask extends
		AbstractAsyncRequestTask<ListVideoResult> {

	public GetVideoListTask() {
		// The default address is built from Consts.host() with port 4885 and a fixed path.
		super("http://" + Consts.host() + ":4885/xyt/resource/video/list", false, RequestMethod.GET);
	}
	public GetVideoListTask(String url) {
		super(url, false, RequestMethod.GET);
	}

	@Override
	protected ListVideoResult handleResponse(JSONObject jsonObject)
			throws Exception {
		return ListVideoResult.fromJsonObject(jsonObject);
	}

	@Override
	protected HttpGet getHttpGet() throws Exception {
		return new HttpGet(mRequestUrl);
	}

	@Override
	protected HttpPost getHttpPost() throws Exception {
		// Only a GET request is built for this task; the POST builder returns null.
		return null;
	}

}
