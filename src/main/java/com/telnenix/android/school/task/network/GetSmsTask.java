/*
 * Fetches one of three message boxes: the SmsBoxType chosen at construction picks the command
 * name, and every box's reply is parsed the same way into a ListSmsResult.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.data.ListSmsResult;
import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetSmsTask extends BaseApiRequestTask<ListSmsResult>{

	public enum SmsBoxType {
		INBOX, OUTBOX, FAVBOX
	}

	private SmsBoxType mSmsType;
	
	public GetSmsTask(SmsBoxType smsType, Bundle data) {
		super(data);
		
		mSmsType = smsType;
	}

	@Override
	protected String getCommandType() {
		String command = null;
		// Example: FAVBOX yields "fav_box". A null mSmsType makes this switch throw
		// NullPointerException.
		switch (mSmsType) {
		case INBOX:{
			command = "receive_box";
		}
			break;
		case OUTBOX:{
			command = "send_box";
		}
			break;
		case FAVBOX:{
			command = "fav_box";
		}
			break;
		}
		return command;
	}

	@Override
	protected ListSmsResult onHandleResponse(JSONObject response) throws Exception {
		return ListSmsResult.fromJsonObject(response);
	}

}
