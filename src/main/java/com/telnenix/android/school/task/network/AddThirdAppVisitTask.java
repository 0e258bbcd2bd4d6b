/*
 * Defines the "thirdappvisit" request: a Bundle-only constructor, a fixed command name, and a
 * reply parsed by Result.fromJsonObject with no extra handling.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.Result;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class AddThirdAppVisitTask extends BaseApiRequestTask<Result> {

	public AddThirdAppVisitTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "thirdappvisit";
	}

	@Override
	protected Result onHandleResponse(JSONObject response) throws Exception {
		return Result.fromJsonObject(response);
	}

}
