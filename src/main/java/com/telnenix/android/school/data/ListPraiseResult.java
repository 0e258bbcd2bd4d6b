/*
 * Parses the "msglist" array of a reply into Praise objects, in array order, together with their
 * count.
 */
package com.telnenix.android.school.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPraiseResult extends BaseData {

	private static final long serialVersionUID = 6689512309138682853L;

	private List<Praise> mPraises;
	private int mCount;
	private String result;
	private String desc;
	
	/**
	 * Each element is handed to Praise.fromJsonObject, and the list is presized to the array
	 * length.
	 */
	public static ListPraiseResult fromJsonObject(JSONObject obj) throws JSONException {
		JSONArray jsonArray = obj.getJSONArray("msglist");
		int size = jsonArray.length();
		ListPraiseResult lpr = new ListPraiseResult();
		lpr.mPraises = new ArrayList<Praise>(size);
		for (int i = 0; i < size; i++) {
			lpr.mPraises.add(Praise.fromJsonObject(jsonArray.getJSONObject(i)));
		}
		// The count is the array length at parse time; the setters replace the list and the count
		// separately, so nothing keeps the two in step.
		lpr.mCount = size;
		
		return lpr;
	}

	public List<Praise> getmPraises() {
		return mPraises;
	}

	public void setmPraises(List<Praise> mPraises) {
		this.mPraises = mPraises;
	}

	public int getmCount() {
		return mCount;
	}

	public void setmCount(int mCount) {
		this.mCount = mCount;
	}

}
