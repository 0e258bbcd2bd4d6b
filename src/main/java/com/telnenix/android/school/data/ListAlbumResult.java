/*
 * Turns the "msglist" array of a reply into Album objects, kept in array order, and records how
 * many were parsed.
 */
package com.telnenix.android.school.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAlbumResult extends BaseData {

	private static final long serialVersionUID = -2439141471684234585L;

	private int mCount;
	private List<Album> mAlbums;

	/**
	 * Throws JSONException when "msglist" is absent or an element is not an object; an empty array
	 * gives an empty list and a count of 0.
	 */
	public static ListAlbumResult fromJsonObject(JSONObject obj) throws JSONException {
		JSONArray jsonArray = obj.getJSONArray("msglist");
		int size = jsonArray.length();
		ListAlbumResult lmr = new ListAlbumResult();
		lmr.mAlbums = new ArrayList<Album>(size);
		for (int i = 0; i < size; i++) {
			lmr.mAlbums.add(Album.fromJsonObject(jsonArray.getJSONObject(i)));
		}
		lmr.mCount = size;
		return lmr;
	}

	public int getCount() {
		return mCount;
	}

	public List<Album> getAlbums() {
		return mAlbums;
	}

}
