/*
 * Defines the "uploadversion" request and parses its reply into a VersionInfo rather than a
 * Result.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.VersionInfo;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class CheckUpdateTask extends BaseApiRequestTask<VersionInfo> {

	public CheckUpdateTask(Bundle data) {
		// Unlike the other tasks here, this calls the two-argument base constructor, with false
		// ahead of the Bundle.
		super(false, data);
	}

	@Override
	protected String getCommandType() {
		return "uploadversion";
	}

	@Override
	protected VersionInfo onHandleResponse(JSONObject response) throws Exception {
		return VersionInfo.fromJsonObject(response);
	}
}
