/*
 * Sends the login command with the caller's parameter Bundle and parses the JSON reply into a
 * LoginResult. Like GetVCodeTask, it passes false to the two-argument base constructor.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.LoginResult;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class LoginTask extends BaseApiRequestTask<LoginResult> {
	public LoginTask(Bundle params) {
		super(false, params);
	}

	@Override
	protected String getCommandType() {
		return "login";
	}

	@Override
	protected LoginResult onHandleResponse(JSONObject jsonObject) throws Exception {
		return LoginResult.fromJsonObject(jsonObject);
	}
}
