/*
 * Defines the "getschedule" request, forwarding the Bundle to BaseApiRequestTask and building a
 * SchoolTableResult from the JSON reply with SchoolTableResult.fromJsonObject.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.SchoolTableResult;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetSchoolTimeTableTask extends BaseApiRequestTask<SchoolTableResult> {

	public GetSchoolTimeTableTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "getschedule";
	}

	@Override
	protected SchoolTableResult onHandleResponse(JSONObject response) throws Exception {
		return SchoolTableResult.fromJsonObject(response);
	}

}
