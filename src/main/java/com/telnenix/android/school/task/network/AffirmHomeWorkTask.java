/*
 * Defines the "affirmhomework" request on BaseApiRequestTask, forwarding the caller's Bundle
 * unchanged and returning the reply as a Result built by Result.fromJsonObject.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.Result;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class AffirmHomeWorkTask extends BaseApiRequestTask<Result>{

	public AffirmHomeWorkTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "affirmhomework";
	}

	@Override
	protected Result onHandleResponse(JSONObject response) throws Exception {
		return Result.fromJsonObject(response);
	}
}
