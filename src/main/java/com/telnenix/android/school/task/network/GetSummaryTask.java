/*
 * Asks the server for a summary with the getsummary command. It hands the caller's parameter
 * Bundle to the base task and parses the JSON reply into a SummaryResult.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.SummaryResult;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetSummaryTask extends BaseApiRequestTask<SummaryResult> {
	public GetSummaryTask(Bundle params) {
		super(params);
	}

	@Override
	protected String getCommandType() {
		return "getsummary";
	}

	@Override
	protected SummaryResult onHandleResponse(JSONObject jsonObject) throws Exception {
		return SummaryResult.fromJsonObject(jsonObject);
	}
}
