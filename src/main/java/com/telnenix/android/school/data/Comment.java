package com.telnenix.android.school.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment on a discussion post or on a photo.
 */
public class Comment extends BaseData {

	private static final long serialVersionUID = 1L;

	private long id;
	private String userName;
	private String avatarUrl;
	private String content;
	private String createdAt;

	/** A photo comment: id, user_name, avatar_url, content, created_at. */
	public static Comment fromJsonObject(JSONObject json) throws JSONException {
		Comment c = new Comment();
		c.id = json.getLong("id");
		c.userName = json.optString("user_name");
		c.avatarUrl = json.optString("avatar_url");
		c.content = json.optString("content");
		c.createdAt = json.optString("created_at");
		return c;
	}

	/** A discussion comment: the same keys as a photo comment. */
	public static Comment fromDiscussCommentJsonObject(JSONObject json) throws JSONException {
		return fromJsonObject(json);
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

	public String getContent() {
		return content;
	}

	public String getCreatedAt() {
		return createdAt;
	}
}
