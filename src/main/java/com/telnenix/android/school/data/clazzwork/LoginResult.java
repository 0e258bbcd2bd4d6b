/*
 * Parses a login response. The token is read with optString, and a non-null user object is parsed
 * through User.fromJsonObject into shequUser, which otherwise stays null.
 */
package com.telnenix.android.school.data.clazzwork;

import com.telnenix.android.school.data.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult extends BaseData {

	private static final long serialVersionUID = 4980503558799581800L;

	public User shequUser;
	public String token;

	public static LoginResult fromJsonObject(JSONObject json)
			throws JSONException {
		LoginResult result = new LoginResult();
		result.token = json.optString("token");

		if (!json.isNull("user")) {
			result.shequUser = User.fromJsonObject(json.optJSONObject("user"));
		}
		return result;
	}
}
