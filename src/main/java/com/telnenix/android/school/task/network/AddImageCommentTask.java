/*
 * Defines the "addalbumcomment" request, passing the Bundle to BaseApiRequestTask and parsing the
 * reply into a Result.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.Result;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 上传图片评论任务
 * 
 *
 */
public class AddImageCommentTask extends BaseApiRequestTask<Result>{

	public AddImageCommentTask(Bundle data) {
		super(data);
	}
	@Override
	protected String getCommandType() {
		return "addalbumcomment";
	}

	@Override
	protected Result onHandleResponse(JSONObject response) throws Exception {
		// Parsing errors are not caught here; they leave through the declared throws Exception.
		return Result.fromJsonObject(response);
	}

}
