package com.telnenix.android.school.task.shequ;

import android.os.Bundle;

import com.telnenix.android.school.data.Result;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * Uploads the user's avatar picture (terminal command uploadavatar, the file under fileupload).
 */
public class UploadAvatarTask extends BaseApiRequestTask<Result> {

	public UploadAvatarTask(Bundle params) {
		super(params);
	}

	@Override
	protected String getCommandType() {
		return "uploadavatar";
	}

	@Override
	protected Result onHandleResponse(JSONObject result) throws Exception {
		return Result.fromJsonObject(result);
	}
}
