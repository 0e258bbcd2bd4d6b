package com.telnenix.android.school;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telnenix.android.school.exception.SchoolException;
import com.telnenix.android.school.ext.Config;
import com.telnenix.android.school.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the ext API client: holds the config, whether the network is up when the client is made,
 * and the reply checks (the terminal API's result/desc rule).
 */
public class SchoolApi {

	protected Config mConfig;
	protected boolean mIsActive;

	public SchoolApi(Context context, Config config) throws Exception {
		mConfig = config;
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		mIsActive = info != null && info.isConnected();
	}

	protected void logd(String msg) {
		L.d(this, msg);
	}

	protected JSONObject toJSONObject(String response) throws SchoolException {
		try {
			return new JSONObject(response);
		} catch (JSONException e) {
			throw new SchoolException("数据解析错误");
		}
	}

	/** A reply whose result is not 1 carries the server's reason in desc. */
	protected void checkResponse(JSONObject json) throws SchoolException {
		if (json.optInt("result", 1) != 1) {
			throw new SchoolException(json.optString("desc"));
		}
	}
}
