/*
 * School record filled from a JSONObject by a single factory that uses opt readers for every
 * field. Absent keys therefore become 0 for id, remoteId and type and an empty string for the text
 * fields, and no key is required.
 */
package com.telnenix.android.school.data.clazzwork;

import com.telnenix.android.school.data.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

public class School extends BaseData {

	private static final long serialVersionUID = -5349995900705508786L;

	public long id;
	public long remoteId;
	public String name;
	public String province;
	public String city;
	public String country;
	public int type;

	public static School fromJsonObject(JSONObject schoolJson)
			throws JSONException {
		School school = new School();
		school.id = schoolJson.optLong("id");
		school.remoteId = schoolJson.optLong("remoteId");
		school.name = schoolJson.optString("name");
		school.province = schoolJson.optString("province");
		school.city = schoolJson.optString("city");
		school.country = schoolJson.optString("country");
		school.type = schoolJson.optInt("type");
		return school;
	}

}
