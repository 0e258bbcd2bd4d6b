package com.telnenix.android.school.task.shequ;

import android.os.Bundle;

import com.telnenix.android.school.data.shequ.AccessToken;

import org.json.JSONObject;

/**
 * Gets a SheQu token for the account (POST oauth/token, no token needed).
 */
public class OAuthTask extends BaseSheQuApiRequestTask<AccessToken> {

	public OAuthTask(Bundle params) {
		super(false, RequestMethod.POST, params);
	}

	@Override
	protected AccessToken onHandleResponse(JSONObject responseJsonObject) throws Exception {
		return AccessToken.fromJsonObject(responseJsonObject);
	}

	@Override
	protected String getRequestPath() {
		return "oauth/token";
	}
}
