package com.telnenix.android.school.data;

import android.database.Cursor;

import com.telnenix.android.school.utils.SerializableUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo album of a class.
 */
public class Album extends BaseData {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String coverUrl;
	private int size;
	private long uid;

	/** Keys id, name, cover_url, size (photo count), uid (the creator). */
	public static Album fromJsonObject(JSONObject json) throws JSONException {
		Album a = new Album();
		a.id = json.getLong("id");
		a.name = json.optString("name");
		a.coverUrl = json.optString("cover_url");
		a.size = json.optInt("size");
		a.uid = json.optLong("uid");
		return a;
	}

	/** An album from a row of the album table (serialized). */
	public static Album fromCursor(Cursor cursor) {
		return (Album) SerializableUtils.formBytes(cursor.getBlob(cursor.getColumnIndexOrThrow("album")));
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public int getSize() {
		return size;
	}

	public long getUid() {
		return uid;
	}
}
