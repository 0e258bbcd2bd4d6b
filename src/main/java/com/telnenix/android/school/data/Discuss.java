package com.telnenix.android.school.data;

import android.database.Cursor;

import com.telnenix.android.school.utils.SerializableUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A post of a class's discussion area, possibly forwarding another post.
 */
public class Discuss extends BaseData {

	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String content;
	private String imageUrl;
	private String userName;
	private String avatarUrl;
	private String createdAt;
	private int commentCount;
	private int praiseCount;
	private Discuss forwardedDiscuss;

	/**
	 * A list item or the detail answer: id, title, content, image_url, user_name, avatar_url,
	 * created_at (yyyy-MM-dd HH:mm:ss), comment_count, praise_count.
	 */
	public static Discuss fromJsonObject(JSONObject json) throws JSONException {
		Discuss d = new Discuss();
		d.id = json.getLong("id");
		d.title = json.optString("title");
		d.content = json.optString("content");
		d.imageUrl = json.optString("image_url");
		d.userName = json.optString("user_name");
		d.avatarUrl = json.optString("avatar_url");
		d.createdAt = json.optString("created_at");
		d.commentCount = json.optInt("comment_count");
		d.praiseCount = json.optInt("praise_count");
		return d;
	}

	/** The detail answer carries the post's keys at its top level. */
	public static Discuss fromDetailJsonObject(JSONObject json) throws JSONException {
		return fromJsonObject(json);
	}

	/**
	 * The forwarded post of a list item (keys o_id, o_title, o_content, o_image_url,
	 * o_user_name, o_created_at), null when the item forwards nothing (o_id missing or 0).
	 */
	public static Discuss fromForForwardJsonObject(JSONObject json) {
		long forwardedId = json.optLong("o_id");
		if (forwardedId == 0) {
			return null;
		}
		Discuss d = new Discuss();
		d.id = forwardedId;
		d.title = json.optString("o_title");
		d.content = json.optString("o_content");
		d.imageUrl = json.optString("o_image_url");
		d.userName = json.optString("o_user_name");
		d.createdAt = json.optString("o_created_at");
		return d;
	}

	/** A post from a row of the discuss table (the post and its forwarded post serialized). */
	public static Discuss fromCursor(Cursor cursor) {
		byte[] data = cursor.getBlob(cursor.getColumnIndexOrThrow("discuss"));
		Discuss d = data == null ? null : (Discuss) SerializableUtils.formBytes(data);
		if (d != null) {
			byte[] forwarded = cursor.getBlob(cursor.getColumnIndexOrThrow("forwarded_discuss"));
			d.forwardedDiscuss = forwarded == null ? null : (Discuss) SerializableUtils.formBytes(forwarded);
		}
		return d;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImageUrl() {
		return imageUrl;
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

	public int getCommentCount() {
		return commentCount;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public Discuss getForwardedDiscuss() {
		return forwardedDiscuss;
	}

	public void setForwardedDiscuss(Discuss forwardedDiscuss) {
		this.forwardedDiscuss = forwardedDiscuss;
	}
}
