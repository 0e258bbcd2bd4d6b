/*
 * Defines the "getalbumcomment" request and parses its reply with
 * ListCommentResult.fromJsonObject, whereas GetDiscussCommentsTask reads the same result type with
 * fromDiscussCommentJsonObject.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.ListCommentResult;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取图片评论任务
 * 
 *
 */
public class GetImageCommentsTask extends BaseApiRequestTask<ListCommentResult>{

	public GetImageCommentsTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "getalbumcomment";
	}
	@Override
	protected ListCommentResult onHandleResponse(JSONObject response) throws Exception {
		return ListCommentResult.fromJsonObject(response);
	}

}
