package com.telnenix.android.school.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A lesson of the timetable: its cell (tag), times and subject name.
 */
public class Course extends BaseData {

	private static final long serialVersionUID = 1L;

	private Integer tag;
	private String startTime;
	private String endTime;
	private String name;

	/** Keys tag (the timetable cell), start_time and end_time (HH:mm), name. */
	public static Course fromJsonObject(JSONObject json) throws JSONException {
		Course c = new Course();
		c.tag = json.getInt("tag");
		c.startTime = json.optString("start_time");
		c.endTime = json.optString("end_time");
		c.name = json.optString("name");
		return c;
	}

	public Integer getTag() {
		return tag;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getName() {
		return name;
	}
}
