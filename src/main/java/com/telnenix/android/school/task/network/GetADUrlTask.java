/*
 * Defines the "eduproduct" request, passing the Bundle through to BaseApiRequestTask and returning
 * the JSON reply as a generic Result from Result.fromJsonObject.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.Result;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取广告位地址信息 
 *
 */
public class GetADUrlTask extends BaseApiRequestTask<Result> {

	public GetADUrlTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "eduproduct";
	}

	@Override
	protected Result onHandleResponse(JSONObject response) throws Exception {
		return Result.fromJsonObject(response);
	}

}
