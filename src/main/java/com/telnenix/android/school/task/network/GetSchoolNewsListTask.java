/*
 * Defines the "getschoolnewslist" request, passing the Bundle to BaseApiRequestTask and parsing
 * the JSON reply into a ListSchoolNewResult with its fromJsonObject factory.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.ListSchoolNewResult;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetSchoolNewsListTask extends BaseApiRequestTask<ListSchoolNewResult> {

	public GetSchoolNewsListTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "getschoolnewslist";
	}

	@Override
	protected ListSchoolNewResult onHandleResponse(JSONObject response) throws Exception {
		return ListSchoolNewResult.fromJsonObject(response);
	}

}
