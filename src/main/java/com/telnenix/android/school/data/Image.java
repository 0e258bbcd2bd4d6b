/*
 * One photo record, built from a JSON object by fromJsonObject and read only through getters, so
 * its fields do not change after parsing.
 */
package com.telnenix.android.school.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo of an album.
 */
public class Image extends BaseData {

	private static final long serialVersionUID = 1L;

	private long id;
	private String url;
	private String thumbUrl;
	private String caption;
	private String userName;
	private String createdAt;
	private int commentCount;

	/** Keys id, url, thumb_url, caption, user_name, created_at, comment_count. */
	public static Image fromJsonObject(JSONObject json) throws JSONException {
		Image i = new Image();
		// id is required: getLong throws JSONException when the key is missing or cannot be read
		// as a number. The other keys fall back to an empty string or 0.
		i.id = json.getLong("id");
		i.url = json.optString("url");
		i.thumbUrl = json.optString("thumb_url");
		i.caption = json.optString("caption");
		i.userName = json.optString("user_name");
		i.createdAt = json.optString("created_at");
		i.commentCount = json.optInt("comment_count");
		return i;
	}

	public long getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public String getCaption() {
		return caption;
	}

	public String getUserName() {
		return userName;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public int getCommentCount() {
		return commentCount;
	}
}
