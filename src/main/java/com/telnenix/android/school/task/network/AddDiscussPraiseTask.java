/*
 * Defines the "adddiscusspraise" request; it adds no state of its own, passing the Bundle straight
 * to BaseApiRequestTask and reading the JSON reply through Result.fromJsonObject.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.Result;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class AddDiscussPraiseTask extends BaseApiRequestTask<Result> {

	public AddDiscussPraiseTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "adddiscusspraise";
	}

	@Override
	protected Result onHandleResponse(JSONObject response) throws Exception {
		return Result.fromJsonObject(response);
	}

}
