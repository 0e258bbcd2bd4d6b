/*
 * Defines the "addclazzalbum" request: the constructor passes the caller's Bundle to
 * BaseApiRequestTask, and the two overrides supply the command name and parse the JSON reply into
 * a Result.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.Result;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 创建相册任务。
 *
 */
public class AddAlbumTask extends BaseApiRequestTask<Result> {

	public AddAlbumTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "addclazzalbum";
	}

	@Override
	protected Result onHandleResponse(JSONObject response) throws Exception {
		return Result.fromJsonObject(response);
	}

}
