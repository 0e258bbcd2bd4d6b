/*
 * Requests the subject list by naming the getSubjectList command. The caller's parameter Bundle
 * goes straight to the base request task, and the JSON reply is parsed into a SubjectResult.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.SubjectResult;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetSubjectListTask extends BaseApiRequestTask<SubjectResult> {
	public GetSubjectListTask(Bundle params) {
		super(params);
	}

	@Override
	protected String getCommandType() {
		return "getSubjectList";
	}

	@Override
	protected SubjectResult onHandleResponse(JSONObject jsonObject)
			throws Exception {
		return SubjectResult.fromJsonObject(jsonObject);
	}
}
