/*
 * One like record, built from a JSON object by fromJsonObject and read only through getters.
 */
package com.telnenix.android.school.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A "like" of a discussion post.
 */
public class Praise extends BaseData {

	private static final long serialVersionUID = 1L;

	private long id;
	private String userName;
	private String avatarUrl;
	private String createdAt;

	/** Keys id, user_name, avatar_url, created_at. */
	public static Praise fromJsonObject(JSONObject json) throws JSONException {
		Praise p = new Praise();
		// id is required: getLong throws JSONException when it is missing. user_name, avatar_url
		// and created_at default to an empty string.
		p.id = json.getLong("id");
		p.userName = json.optString("user_name");
		p.avatarUrl = json.optString("avatar_url");
		p.createdAt = json.optString("created_at");
		return p;
	}

	public long getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getCreatedAt() {
		return createdAt;
	}
}
