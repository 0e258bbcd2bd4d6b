/*
 * Defines the "getschools" request and parses the reply with ListSchoolInfoResult.fromJsonObject;
 * GetSchoolWithClassTask returns the same type but uses a different command and parser.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.ListSchoolInfoResult;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetSchoolTask extends BaseApiRequestTask<ListSchoolInfoResult> {

	public GetSchoolTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "getschools";
	}

	@Override
	protected ListSchoolInfoResult onHandleResponse(JSONObject response) throws Exception {
		return ListSchoolInfoResult.fromJsonObject(response);
	}

}
