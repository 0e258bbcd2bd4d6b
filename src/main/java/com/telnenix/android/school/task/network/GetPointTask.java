/*
 * Defines the "get_point" request, forwarding the Bundle to BaseApiRequestTask and parsing the
 * JSON reply into a GetPointResult through GetPointResult.fromJsonObject.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.GetPointResult;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取积分信息
 *
 */
public class GetPointTask extends BaseApiRequestTask<GetPointResult>{

	public GetPointTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "get_point";
	}
	@Override
	protected GetPointResult onHandleResponse(JSONObject response)
			throws Exception {
		return GetPointResult.fromJsonObject(response);
	}
}
