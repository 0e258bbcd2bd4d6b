/*
 * Defines the "getalbumsdetail" request and parses its reply into a ListImageResult; any request
 * parameters must already be in the Bundle, since this class adds none.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.ListImageResult;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取相册图片任务。
 *
 */
public class GetAlbumImagesTask extends BaseApiRequestTask<ListImageResult> {

	public GetAlbumImagesTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "getalbumsdetail";
	}

	@Override
	protected ListImageResult onHandleResponse(JSONObject response) throws Exception {
		return ListImageResult.fromJsonObject(response);
	}

}
