/*
 * Contact group with a member list, built from JSON (members parsed by the shared Gson) or from a
 * cursor row (no members). The two factories fill different fields. JSON gives id, name, count and
 * members. The cursor gives id, role, desc, name, count and type, so neither path sets classid.
 */
package com.telnenix.android.school.data.clazzwork;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.utils.CursorHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClazzWorkContactGroup extends BaseData {

	private static final long serialVersionUID = 447950432504783651L;

	public static Gson gson = new GsonBuilder().setDateFormat(
			"yyyy-MM-dd HH:mm:ss").create();

	public long group_id;
	public String group_name;
	/**
	 * Starts as an empty list, so a group from the cursor factory, or from JSON with a null or
	 * absent group_members, still has a non-null member list.
	 */
	public List<ClazzWorkContact> group_members = new ArrayList<ClazzWorkContact>();
	public int group_members_count;
	public String desc;// 组描述
	public int type;
	public int role;
	public int classid;
	private boolean isSelected;

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public static ClazzWorkContactGroup fromJsonObject(JSONObject json)
			throws JSONException {
		ClazzWorkContactGroup result = new ClazzWorkContactGroup();

		// Missing keys yield 0 or an empty string here, because only opt readers are used.
		result.group_id = json.optInt("group_id");
		result.group_members_count = json.optInt("group_members_count");
		result.group_name = json.optString("group_name");

		// When the key is non-null, optString turns the nested array back into text and Gson
		// deserializes it, replacing the default empty list.
		if (!json.isNull("group_members")) {
			result.group_members = gson.fromJson(
					json.optString("group_members"),
					new TypeToken<Collection<ClazzWorkContact>>() {
					}.getType());
		}
		return result;
	}

	/**
	 * Cursor rows carry no members, so group_members stays the empty default. The count comes from
	 * the member_count column instead of from a list size.
	 */
	public static ClazzWorkContactGroup fromCursorHelper(CursorHelper helper) {
		ClazzWorkContactGroup group = new ClazzWorkContactGroup();
		group.group_id = helper.getLong("id");
		group.role = helper.getInt("role");
		group.desc = helper.getString("desc");
		group.group_name = helper.getString("name");
		group.group_members_count = helper.getInt("member_count");
		group.type = helper.getInt("type");
		return group;
	}
}
