/*
 * Requests user/info and hands back only the user inside the answer's obj field, dropping the
 * result and desc wrapper that the answer is parsed into first.
 */
package com.telnenix.android.school.task.shequ;

import android.os.Bundle;

import com.telnenix.android.school.data.shequ.CommonRet;
import com.telnenix.android.school.data.shequ.User;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

/**
 * The SheQu profile of the logged-in user (user/info; answer {result, desc, obj: user}).
 */
public class GetUserInfoTask extends BaseSheQuApiRequestTask<User> {

	public GetUserInfoTask(boolean needAuth, RequestMethod method, Bundle params) {
		super(needAuth, method, params);
	}

	@Override
	protected User onHandleResponse(JSONObject responseJsonObject) throws Exception {
		CommonRet<User> ret = gson.fromJson(responseJsonObject.toString(),
				new TypeToken<CommonRet<User>>() { }.getType());
		// An answer without obj gives null here, with no error raised, so callers must check for
		// it.
		return ret.obj;
	}

	@Override
	protected String getRequestPath() {
		return "user/info";
	}
}
