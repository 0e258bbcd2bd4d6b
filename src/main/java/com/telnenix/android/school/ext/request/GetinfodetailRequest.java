/*
 * POST request for one item's detail. The constructor stores the id and sets the command URL.
 * prepareParams sends the id as the decimal string msg_id; for example, 123 is sent as "123".
 */
package com.telnenix.android.school.ext.request;

import android.os.Bundle;

import com.telnenix.android.school.ext.CommandTypeExt;
import com.telnenix.android.school.request.PostRequest;

/**
 * 内容详情请求
 */
public class GetinfodetailRequest extends PostRequest {

	private long msgId;

	public GetinfodetailRequest(long msgId) {
		this.msgId = msgId;
		setUrl(CommandTypeExt.GETINFODETAIL.stringValue());
	}

	@Override
	public void prepareParams(Bundle params) {
		params.putString("msg_id", String.valueOf(msgId));
	}
}
