/*
 * Holds one row of the activities list. parseJson builds the rows from a response's "data" array
 * and reads every key with the opt getters, so a missing key gives an empty string or 0 instead of
 * an exception.
 */
package com.ralsarex.mobile72.gx.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One activity of the activities list (getActivityList): flag 0 ended, 1 going on, 2 not started;
 * type 1 is an ad opened through AdActionUtils.
 */
public class ActivityModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String title;
	private int flag;
	private String picUrl;
	private int type;
	private String detailUrl;
	private String monitorParam;
	private long subid;

	/** The rows of a getActivityList answer's data array. */
	public static List<ActivityModel> parseJson(JSONObject response) {
		List<ActivityModel> list = new ArrayList<ActivityModel>();
		JSONArray data = response.optJSONArray("data");
		// A missing "data" key, or one that is not an array, yields an empty list rather than
		// null.
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject o = data.optJSONObject(i);
			ActivityModel m = new ActivityModel();
			// _id is inherited from BaseModel and is filled from the row's "id" key.
			m._id = o.optLong("id");
			m.title = o.optString("title");
			m.flag = o.optInt("flag");
			m.picUrl = o.optString("picUrl");
			m.type = o.optInt("type");
			m.detailUrl = o.optString("detailUrl");
			m.monitorParam = o.optString("monitorParam");
			m.subid = o.optLong("subid");
			list.add(m);
		}
		return list;
	}

	public String getTitle() {
		return title;
	}

	public int getFlag() {
		return flag;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public int getType() {
		return type;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public String getMonitorParam() {
		return monitorParam;
	}

	public long getSubid() {
		return subid;
	}
}
