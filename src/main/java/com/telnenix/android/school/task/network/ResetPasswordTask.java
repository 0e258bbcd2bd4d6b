/*
 * Sends the send_pwd command with the caller's parameter Bundle and parses the reply into the
 * generic Result. Like LoginTask and GetVCodeTask, it passes false as the base constructor's first
 * argument.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class ResetPasswordTask extends BaseApiRequestTask<com.telnenix.android.school.data.Result> {
	public ResetPasswordTask(Bundle params) {
		super(false, params);
	}

	@Override
	protected String getCommandType() {
		return "send_pwd";
	}

	@Override
	protected com.telnenix.android.school.data.Result onHandleResponse(JSONObject jsonObject) throws Exception {
		return com.telnenix.android.school.data.Result.fromJsonObject(jsonObject);
	}
}
