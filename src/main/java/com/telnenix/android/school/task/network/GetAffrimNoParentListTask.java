/*
 * Defines the "unaffirmuserinfo" request, forwarding the Bundle to BaseApiRequestTask and building
 * an AffirmNoParentResult from the JSON reply.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.AffirmNoParentResult;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetAffrimNoParentListTask extends BaseApiRequestTask<AffirmNoParentResult> {

	public GetAffrimNoParentListTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "unaffirmuserinfo";
	}

	@Override
	protected AffirmNoParentResult onHandleResponse(JSONObject response) throws Exception {
		// Parsing is left wholly to AffirmNoParentResult.fromJsonObject; nothing is checked here
		// first.
		return AffirmNoParentResult.fromJsonObject(response);
	}

}
