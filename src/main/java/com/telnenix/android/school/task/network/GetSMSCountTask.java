/*
 * Defines the "getnoticenum" request; unlike most tasks here, its parser also needs the usertype
 * given at construction.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.SmsCount;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetSMSCountTask extends BaseApiRequestTask<SmsCount> {
	/**
	 * Kept only to be passed with the reply to SmsCount.fromJsonObject.
	 */
	private int usertype;
	public GetSMSCountTask(int usertype,Bundle data) {
		super(data);
		this.usertype=usertype;
	}

	@Override
	protected String getCommandType() {
		return "getnoticenum";
	}

	@Override
	protected SmsCount onHandleResponse(JSONObject response) throws Exception {
		return SmsCount.fromJsonObject(this.usertype,response);
	}

}
