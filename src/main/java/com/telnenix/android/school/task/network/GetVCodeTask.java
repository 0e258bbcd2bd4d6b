/*
 * Sends the getdentify command with the caller's parameter Bundle and parses the JSON reply into
 * the generic Result type.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetVCodeTask extends BaseApiRequestTask<com.telnenix.android.school.data.Result> {
	public GetVCodeTask(Bundle params) {
		// Passes false as the first argument to the base constructor, unlike the one-argument form
		// used by the summary and subject tasks.
		super(false, params);
	}

	@Override
	protected String getCommandType() {
		return "getdentify";
	}

	@Override
	protected com.telnenix.android.school.data.Result onHandleResponse(JSONObject jsonObject) throws Exception {
		return com.telnenix.android.school.data.Result.fromJsonObject(jsonObject);
	}
}
