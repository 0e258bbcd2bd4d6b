/*
 * Turns the "msglist" array of a reply into Image objects, in array order, and records how many
 * were parsed.
 */
package com.telnenix.android.school.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListImageResult extends BaseData {

	private static final long serialVersionUID = -2551181564265276030L;
	
	private int mCount;
	private List<Image> mImages;

	/**
	 * A missing "msglist" or a non-object element throws JSONException; an empty array gives an
	 * empty list and a count of 0.
	 */
	public static ListImageResult fromJsonObject(JSONObject obj) throws JSONException {
		JSONArray jsonArray = obj.getJSONArray("msglist");
		int size = jsonArray.length();
		ListImageResult lmr = new ListImageResult();
		lmr.mImages = new ArrayList<Image>(size);
		for (int i = 0; i < size; i++) {
			lmr.mImages.add(Image.fromJsonObject(jsonArray.getJSONObject(i)));
		}
		lmr.mCount = size;
		return lmr;
	}

	public int getCount() {
		return mCount;
	}

	public List<Image> getImages() {
		return mImages;
	}

}
