/*
 * Builds a contact result from a JSONObject. The scalar fields are read with optLong and
 * optString, so a missing key gives 0 or an empty string. The nested contact list goes to the
 * shared Gson instance, which deserializes it into ClazzWorkContactGroup objects.
 */
package com.telnenix.android.school.data.clazzwork;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telnenix.android.school.data.BaseData;

import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassWorkContactResult extends BaseData {

	private static final long serialVersionUID = 4980503558799581800L;

	public static Gson gson = new GsonBuilder().setDateFormat(
			"yyyy-MM-dd HH:mm:ss").create();

	public long id;
	public long remoteId;
	public String name;
	public String type;
	public String Token;
	public List<ClazzWorkContactGroup> contactlist;

	public static ClassWorkContactResult fromJsonObject(JSONObject json)
			throws JSONException {
		ClassWorkContactResult result = new ClassWorkContactResult();

		result.id = json.optLong("id");
		result.remoteId = json.optLong("remoteId");
		result.name = json.optString("name");
		result.type = json.optString("type");
		// The JSON key is the lowercase token, stored in the capitalized field Token.
		result.Token = json.optString("token");

		// The list is parsed only when the key holds a non-null value, and otherwise contactlist
		// stays null. optString turns the nested array back into text so that Gson can parse it as
		// a typed collection.
		if (!json.isNull("contactlist")) {
			result.contactlist = gson.fromJson(json.optString("contactlist"),
					new TypeToken<Collection<ClazzWorkContactGroup>>() {
					}.getType());
		}

		return result;
	}
}
