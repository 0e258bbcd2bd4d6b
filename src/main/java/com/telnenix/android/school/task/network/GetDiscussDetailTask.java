/*
 * Defines the "getdiscussdetail" request and builds a single Discuss from the reply with
 * Discuss.fromDetailJsonObject; the Bundle goes to the base class unchanged.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.Discuss;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetDiscussDetailTask extends BaseApiRequestTask<Discuss> {

	public GetDiscussDetailTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "getdiscussdetail";
	}

	@Override
	protected Discuss onHandleResponse(JSONObject response) throws Exception {
		return Discuss.fromDetailJsonObject(response);
	}

}
