/*
 * Parses the video list into two parallel lists: index i of the URL list and index i of the title
 * list describe the same video.
 */
package com.telnenix.android.school.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The video list: the path and title of each video (key list, items with url and title).
 */
public class ListVideoResult extends BaseData {

	private static final long serialVersionUID = 1L;

	private List<String> mUrls;
	private List<String> mTitles;

	public static ListVideoResult fromJsonObject(JSONObject json) throws JSONException {
		// A missing list key, or an item without url, throws JSONException and no result is
		// returned; a missing title becomes an empty string.
		JSONArray array = json.getJSONArray("list");
		ListVideoResult r = new ListVideoResult();
		// Both lists are sized to the array length up front and end with exactly that many entries
		// each.
		r.mUrls = new ArrayList<String>(array.length());
		r.mTitles = new ArrayList<String>(array.length());
		for (int i = 0; i < array.length(); i++) {
			r.mUrls.add(array.getJSONObject(i).getString("url"));
			r.mTitles.add(array.getJSONObject(i).optString("title"));
		}
		return r;
	}

	public List<String> getUrls() {
		return mUrls;
	}

	public List<String> getTitles() {
		return mTitles;
	}
}
