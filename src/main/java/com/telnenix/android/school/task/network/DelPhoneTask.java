/*
 * Defines the "del_photo" request, passing the caller's Bundle to BaseApiRequestTask and parsing
 * the JSON reply into a Result via Result.fromJsonObject.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.Result;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 删除头像任务
 *  
 */
public class DelPhoneTask extends BaseApiRequestTask<Result> {

	public DelPhoneTask(Bundle data) {
		super(data);
	}
	
	@Override
	protected String getCommandType() {
		return "del_photo";
	}

	@Override
	protected Result onHandleResponse(JSONObject response) throws Exception {
		return Result.fromJsonObject(response);
	}
}
