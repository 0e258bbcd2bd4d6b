/*
 * Defines the "getalbums" request and turns its JSON reply into a ListAlbumResult; like the other
 * tasks, it takes all parameters from the Bundle passed in.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.ListAlbumResult;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取相册列表任务。
 *
 */
public class GetAlbumsTask extends BaseApiRequestTask<ListAlbumResult> {

	public GetAlbumsTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "getalbums";
	}

	@Override
	protected ListAlbumResult onHandleResponse(JSONObject response) throws Exception {
		return ListAlbumResult.fromJsonObject(response);
	}

}
