/*
 * Defines the "adddiscusscomment" request on BaseApiRequestTask; the caller's Bundle is handed to
 * the base class unchanged, and the reply is parsed into a generic Result.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.Result;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class AddDiscussCommentTask extends BaseApiRequestTask<Result> {

	public AddDiscussCommentTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "adddiscusscomment";
	}

	@Override
	protected Result onHandleResponse(JSONObject response) throws Exception {
		return Result.fromJsonObject(response);
	}

}
