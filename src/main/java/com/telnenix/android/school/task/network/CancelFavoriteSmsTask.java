/*
 * Defines the "cancelfav_msg" request and parses its reply the same way as FavoriteSmsTask, which
 * sends "fav_msg" instead.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * Result is referred to by its full package name, as it is not imported here.
 */
public class CancelFavoriteSmsTask extends BaseApiRequestTask<com.telnenix.android.school.data.Result>{

	public CancelFavoriteSmsTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "cancelfav_msg";
	}

	@Override
	protected com.telnenix.android.school.data.Result onHandleResponse(
			JSONObject response) throws Exception {
		return com.telnenix.android.school.data.Result.fromJsonObject(response);
	}

}
