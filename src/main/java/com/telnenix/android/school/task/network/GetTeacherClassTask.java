/*
 * Fetches teacher class information through the getgroupinfo command. The base task sends the
 * given Bundle, and the JSON reply is parsed into a ListTeacherClass.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.ListTeacherClass;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetTeacherClassTask extends BaseApiRequestTask<ListTeacherClass> {
	public GetTeacherClassTask(Bundle params) {
		super(params);
	}

	@Override
	protected String getCommandType() {
		return "getgroupinfo";
	}

	@Override
	protected ListTeacherClass onHandleResponse(JSONObject jsonObject) throws Exception {
		return ListTeacherClass.fromJsonObject(jsonObject);
	}
}
