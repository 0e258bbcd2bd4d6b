/*
 * Converts the "msglist" array of a reply into SchoolNews items, in array order, and records their
 * count.
 */
package com.telnenix.android.school.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListSchoolNewResult extends BaseData {
	
	private static final long serialVersionUID = 1099884431819251403L;

	private int mCount;
	private List<SchoolNews> mSchoolNews;

	/**
	 * Each element goes through SchoolNews.fromJsonObject; a missing "msglist" throws, and an
	 * empty one gives a count of 0.
	 */
	public static ListSchoolNewResult fromJsonObject(JSONObject obj) throws JSONException {
		JSONArray jsonArray = obj.getJSONArray("msglist");
		ListSchoolNewResult ldr = new ListSchoolNewResult();
		int size = jsonArray.length();
		ldr.mSchoolNews = new ArrayList<SchoolNews>(size);
		for (int i = 0; i < size; i++) {
			ldr.mSchoolNews.add(SchoolNews.fromJsonObject(jsonArray.getJSONObject(i)));
		}
		ldr.mCount = size;
		return ldr;
	}

	public int getCount() {
		return mCount;
	}

	public List<SchoolNews> getSchoolNews() {
		return mSchoolNews;
	}

}
