/*
 * Requests resource/list with the caller's auth flag, method and parameters. The JSON answer,
 * result fields and all, becomes a CommonRet over a list of Resource, so callers see the status as
 * well as the page.
 */
package com.telnenix.android.school.task.shequ;

import android.os.Bundle;

import com.telnenix.android.school.data.shequ.CommonRet;
import com.telnenix.android.school.data.shequ.Resource;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.List;

/**
 * One page of the teaching resources of a type and subject (resource/list).
 */
public class GetResourcesListTask extends BaseSheQuApiRequestTask<CommonRet<List<Resource>>> {

	public GetResourcesListTask(boolean needAuth, RequestMethod method, Bundle params) {
		super(needAuth, method, params);
	}

	@Override
	protected CommonRet<List<Resource>> onHandleResponse(JSONObject responseJsonObject) throws Exception {
		// Built as a TypeToken subclass so that the list's element type survives erasure.
		return gson.fromJson(responseJsonObject.toString(),
				new TypeToken<CommonRet<List<Resource>>>() { }.getType());
	}

	@Override
	protected String getRequestPath() {
		return "resource/list";
	}
}
