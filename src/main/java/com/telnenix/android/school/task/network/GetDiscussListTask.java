/*
 * Defines the "getdiscusslist" request, passing the Bundle to BaseApiRequestTask and parsing the
 * JSON reply into a ListDiscussResult with ListDiscussResult.fromJsonObject.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.ListDiscussResult;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetDiscussListTask extends BaseApiRequestTask<ListDiscussResult> {

	public GetDiscussListTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "getdiscusslist";
	}

	@Override
	protected ListDiscussResult onHandleResponse(JSONObject response) throws Exception {
		return ListDiscussResult.fromJsonObject(response);
	}

}
