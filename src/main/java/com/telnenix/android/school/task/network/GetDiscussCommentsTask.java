/*
 * Defines the "getdiscusscommentlist" request, forwarding the Bundle to BaseApiRequestTask.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.ListCommentResult;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetDiscussCommentsTask extends BaseApiRequestTask<ListCommentResult> {

	public GetDiscussCommentsTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "getdiscusscommentlist";
	}

	@Override
	protected ListCommentResult onHandleResponse(JSONObject response) throws Exception {
		// Uses fromDiscussCommentJsonObject, not the fromJsonObject that GetImageCommentsTask
		// calls on the same ListCommentResult type, so the two replies are read by different
		// parsers.
		return ListCommentResult.fromDiscussCommentJsonObject(response);
	}

}
