/*
 * Defines the "getcardrecord" request, handing the Bundle to BaseApiRequestTask and returning the
 * parsed CardRecordResult; parsing exceptions are not caught here.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.CardRecordResult;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取IC卡考勤记录
 * 
 * 
 */
public class GetCardRecordTask extends BaseApiRequestTask<CardRecordResult> {

	public GetCardRecordTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "getcardrecord";
	}

	@Override
	protected CardRecordResult onHandleResponse(JSONObject response) throws Exception {
		return CardRecordResult.fromJsonObject(response);
	}

}
