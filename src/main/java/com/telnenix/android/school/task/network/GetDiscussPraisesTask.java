/*
 * Defines the "getdiscusspraiselist" request; the reply is parsed into a ListPraiseResult, while
 * AddDiscussPraiseTask sends "adddiscusspraise" and gets back only a generic Result.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.ListPraiseResult;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetDiscussPraisesTask extends BaseApiRequestTask<ListPraiseResult> {

	public GetDiscussPraisesTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "getdiscusspraiselist";
	}

	@Override
	protected ListPraiseResult onHandleResponse(JSONObject response) throws Exception {
		return ListPraiseResult.fromJsonObject(response);
	}

}
