/*
 * Logs in with a GET to api/login, sending its parameters in the query string with no token or
 * signature, and parses the JSON reply into a LoginResult.
 */
package com.telnenix.android.school.task.clazzwork;

import android.os.Bundle;

import com.telnenix.android.school.data.clazzwork.LoginResult;

import org.json.JSONObject;

public class LoginTask extends BaseClazzWorkRequestTask<LoginResult> {

	public LoginTask(Bundle params) {
		super(false, RequestMethod.GET, params);
		needsig=false;
	}

	@Override
	protected String getRequestPath() {
		return "api/login";
	}

	@Override
	protected LoginResult onHandleResponse(String response) throws Exception {
		return LoginResult.fromJsonObject(new JSONObject(response));
	}

}
