/*
 * Defines the "getschoolnewsinfo" request and builds one SchoolNews from the reply with
 * SchoolNews.fromDetailJsonObject; the Bundle goes to the base class unchanged.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.SchoolNews;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetSchoolNewsDetailTask extends BaseApiRequestTask<SchoolNews> {

	public GetSchoolNewsDetailTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "getschoolnewsinfo";
	}

	@Override
	protected SchoolNews onHandleResponse(JSONObject response) throws Exception {
		return SchoolNews.fromDetailJsonObject(response);
	}

}
