/*
 * Posts its parameters form-encoded, with a token attached, to admin/transformxxtuser and parses
 * the JSON reply into a ClassWorkContactResult.
 */
package com.telnenix.android.school.task.clazzwork;

import android.os.Bundle;

import com.telnenix.android.school.data.clazzwork.ClassWorkContactResult;

import org.json.JSONObject;

public class ClassWorkContactTask extends BaseClazzWorkRequestTask<ClassWorkContactResult> {

	public ClassWorkContactTask(Bundle params) {
		super(params, RequestMethod.POST);
	}

	@Override
	protected String getRequestPath() {
		return "admin/transformxxtuser";
	}

	@Override
	protected ClassWorkContactResult onHandleResponse(String response) throws Exception {
		return ClassWorkContactResult.fromJsonObject(new JSONObject(response));
	}

}
