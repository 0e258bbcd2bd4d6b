/*
 * Class record whose JSON factory fills only id, remoteId and name, leaving school and gradeName
 * null. Because opt readers are used, absent keys give 0 or an empty string instead of throwing.
 */
package com.telnenix.android.school.data.clazzwork;

import com.telnenix.android.school.data.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

public class Clazz extends BaseData {

	private static final long serialVersionUID = -280837177776838431L;
	public long id;
	public long remoteId;
	public String name;
	public School school;
	public String gradeName;

	public static Clazz fromJsonObject(JSONObject clazzJson)
			throws JSONException {

		Clazz clazz = new Clazz();

		clazz.id = clazzJson.optLong("id");
		clazz.remoteId = clazzJson.optLong("remoteId");
		clazz.name = clazzJson.optString("name");
		return clazz;
	}
}
