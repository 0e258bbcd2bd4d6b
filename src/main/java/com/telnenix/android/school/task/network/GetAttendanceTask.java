/*
 * Defines the "getattendance" request on BaseApiRequestTask, whose reply is parsed by
 * AttendanceDetailResult.fromJsonObject; the class holds no state beyond the Bundle given to the
 * base constructor.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.AttendanceDetailResult;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取考勤信息
 * 
 */
public class GetAttendanceTask extends BaseApiRequestTask<AttendanceDetailResult> {

	public GetAttendanceTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "getattendance";
	}

	@Override
	protected AttendanceDetailResult onHandleResponse(JSONObject response) throws Exception {
		return AttendanceDetailResult.fromJsonObject(response);
	}

}
