/*
 * Wraps the token string read from the access_token key of a JSON answer. fromJsonObject throws
 * JSONException when the key is missing. There is no setter, so the value is fixed once parsed.
 */
package com.telnenix.android.school.data.shequ;

import com.telnenix.android.school.data.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SheQu API's token, given by its OAuth answer.
 */
public class AccessToken extends BaseData {

	private static final long serialVersionUID = 1L;

	private String accessToken;

	/** Key access_token. */
	public static AccessToken fromJsonObject(JSONObject json) throws JSONException {
		AccessToken t = new AccessToken();
		t.accessToken = json.getString("access_token");
		return t;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
