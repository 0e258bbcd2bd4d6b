/*
 * Requests the disk/list path with the caller's auth flag, method and parameters. It turns the
 * whole JSON answer into a CommonRet holding a list of DiskRet through the inherited gson.
 */
package com.telnenix.android.school.task.shequ;

import android.os.Bundle;

import com.telnenix.android.school.data.shequ.CommonRet;
import com.telnenix.android.school.data.shequ.DiskRet;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.List;

/**
 * One page of the files of a net-disk folder (disk/list).
 */
public class GetNetworkDiskListTask extends BaseSheQuApiRequestTask<CommonRet<List<DiskRet>>> {

	public GetNetworkDiskListTask(boolean needAuth, RequestMethod method, Bundle params) {
		super(needAuth, method, params);
	}

	@Override
	protected CommonRet<List<DiskRet>> onHandleResponse(JSONObject responseJsonObject) throws Exception {
		// The anonymous TypeToken subclass keeps the nested generic type, which a plain class
		// literal would lose to erasure.
		return gson.fromJson(responseJsonObject.toString(),
				new TypeToken<CommonRet<List<DiskRet>>>() { }.getType());
	}

	@Override
	protected String getRequestPath() {
		return "disk/list";
	}
}
