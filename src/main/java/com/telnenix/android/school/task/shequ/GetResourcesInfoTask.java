/*
 * Requests resource/info with the caller's auth flag, method and parameters, and parses the whole
 * JSON answer into a CommonRet wrapping one ResourceInfo.
 */
package com.telnenix.android.school.task.shequ;

import android.os.Bundle;

import com.telnenix.android.school.data.shequ.CommonRet;
import com.telnenix.android.school.data.shequ.ResourceInfo;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

/**
 * The details of one teaching resource (resource/info).
 */
public class GetResourcesInfoTask extends BaseSheQuApiRequestTask<CommonRet<ResourceInfo>> {

	public GetResourcesInfoTask(boolean needAuth, RequestMethod method, Bundle params) {
		super(needAuth, method, params);
	}

	@Override
	protected CommonRet<ResourceInfo> onHandleResponse(JSONObject responseJsonObject) throws Exception {
		// The answer is turned back into text so that gson, not org.json, maps it; the TypeToken
		// carries the generic type.
		return gson.fromJson(responseJsonObject.toString(),
				new TypeToken<CommonRet<ResourceInfo>>() { }.getType());
	}

	@Override
	protected String getRequestPath() {
		return "resource/info";
	}
}
