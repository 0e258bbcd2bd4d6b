/*
 * Defines the "fav_msg" request; the reply goes through Result.fromJsonObject, the same parsing
 * CancelFavoriteSmsTask applies to its "cancelfav_msg" reply.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.task.BaseApiRequestTask;

import org.json.JSONObject;

public class FavoriteSmsTask extends BaseApiRequestTask<com.telnenix.android.school.data.Result>{

	public FavoriteSmsTask(Bundle data) {
		super(data);
	}

	@Override
	protected String getCommandType() {
		return "fav_msg";
	}

	@Override
	protected com.telnenix.android.school.data.Result onHandleResponse(JSONObject response) throws Exception {
		return com.telnenix.android.school.data.Result.fromJsonObject(response);
	}

}
