/*
 * Parses a server reply that carries a result string, a description and an "affirmlist" array into
 * a list of affirmInfo items plus a count. Each item is built by affirmInfo.fromJsonObject in
 * array order.
 */
package com.telnenix.android.school.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAffrimInfoResult extends BaseData {

	private static final long serialVersionUID = 2261781832200873162L;

	private List<affirmInfo> mList;
	private int mCount;
	private String result;
	private String desc;
	
	/**
	 * All three keys are required: a missing "affirmlist", "result" or "desc" throws
	 * JSONException, and no partly filled object is returned.
	 */
	public static ListAffrimInfoResult fromJsonObject(JSONObject obj) throws JSONException {
		JSONArray jsonArray = obj.getJSONArray("affirmlist");
		int size = jsonArray.length();
		ListAffrimInfoResult laf = new ListAffrimInfoResult();
		laf.result = obj.getString("result");
		laf.desc = obj.getString("desc");
		laf.mList = new ArrayList<affirmInfo>(size);
		for (int i = 0; i < size; i++) {
			laf.mList.add(affirmInfo.fromJsonObject(jsonArray.getJSONObject(i)));
		}
		// The count is the parsed array length, e.g. 3 for a three-element list; setmCount can
		// later make it differ from the list size.
		laf.mCount = size;
		
		return laf;
	}

	public List<affirmInfo> getmList() {
		return mList;
	}

	public void setmList(List<affirmInfo> mList) {
		this.mList = mList;
	}

	public int getmCount() {
		return mCount;
	}

	public void setmCount(int mCount) {
		this.mCount = mCount;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
