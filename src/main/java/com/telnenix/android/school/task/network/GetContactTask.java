/*
 * Defines the "getgroupinfo" request, forwarding the Bundle to BaseApiRequestTask and parsing the
 * JSON reply into a ListSmsContact with ListSmsContact.fromJsonObject.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.ListSmsContact;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetContactTask extends BaseApiRequestTask<ListSmsContact>{


	public GetContactTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "getgroupinfo";
	}

	@Override
	protected ListSmsContact onHandleResponse(JSONObject response) throws Exception {
		return ListSmsContact.fromJsonObject(response);
	}

}
