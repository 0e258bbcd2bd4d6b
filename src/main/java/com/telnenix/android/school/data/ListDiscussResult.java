/*
 * Parses the "msglist" array into Discuss objects, reading each JSON element twice. The first read
 * gives the discussion itself, and the second gives the discussion it forwards, which is then
 * attached to the first.
 */
package com.telnenix.android.school.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListDiscussResult extends BaseData {

	private static final long serialVersionUID = 386873696382290804L;


	private int mCount;
	private List<Discuss> mDiscussList;

	public static ListDiscussResult fromJsonObject(JSONObject obj) throws JSONException {
		JSONArray jsonArray = obj.getJSONArray("msglist");
		int size = jsonArray.length();
		ListDiscussResult ldr = new ListDiscussResult();
		ldr.mDiscussList = new ArrayList<Discuss>(size);
		for (int i = 0; i < size; i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			Discuss discuss = Discuss.fromJsonObject(object);
			// The same element object is handed to both parsers, so the forwarded item is read
			// from the same JSON element as the main one.
			Discuss forwardDiscuss = Discuss.fromForForwardJsonObject(object);
			// The forwarded item is attached before the Discuss is added, so every listed entry
			// already carries its forwarded counterpart.
			discuss.setForwardedDiscuss(forwardDiscuss);
			ldr.mDiscussList.add(discuss);
		}
		ldr.mCount = size;
		return ldr;
	}

	public int getCount() {
		return mCount;
	}

	public List<Discuss> getDiscusses() {
		return mDiscussList;
	}

}
