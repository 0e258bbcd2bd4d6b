/*
 * Defines the "getclasstitle" request and maps its JSON reply straight to a ClassTitle through
 * ClassTitle.fromJsonObject, with the Bundle passed unchanged to the base class.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.ClassTitle;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetClassTitleTask extends BaseApiRequestTask<ClassTitle> {

	public GetClassTitleTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "getclasstitle";
	}

	@Override
	protected ClassTitle onHandleResponse(JSONObject response) throws Exception {
		return ClassTitle.fromJsonObject(response);
	}

}
