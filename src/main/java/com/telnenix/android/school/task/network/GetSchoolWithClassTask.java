/*
 * Defines the "getschoolswithclass" request; it returns a ListSchoolInfoResult like GetSchoolTask
 * but parses it with fromJsonObjectWithClass instead of fromJsonObject.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.ListSchoolInfoResult;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetSchoolWithClassTask extends BaseApiRequestTask<ListSchoolInfoResult> {

	public GetSchoolWithClassTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "getschoolswithclass";
	}

	@Override
	protected ListSchoolInfoResult onHandleResponse(JSONObject response) throws Exception {
		return ListSchoolInfoResult.fromJsonObjectWithClass(response);
	}
}
