/*
 * User record parsed from JSON together with its classes, plus helpers that format users as text
 * and map the numeric type to a label. fromJsonObject unwraps the nested clazz object of each
 * classes entry and hands it to Clazz.fromJsonObject.
 */
package com.telnenix.android.school.data.clazzwork;

import com.telnenix.android.school.data.BaseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User extends BaseData {

	public static final int FmlNumTypeBase = 10;

	private static final long serialVersionUID = 6364978339561786945L;

	public long id;

	public String name;

	public int type;

	public List<Clazz> clazz;

	@Override
	public String toString() {
		return "{\n  id:" + id + ",\n  name:" + name + ",\n  type:" + type
				+ ",\n}";
	}

	/**
	 * Joins the toString forms of the users inside square brackets. Null input returns an empty
	 * string, and an empty list returns the brackets separated by two newlines.
	 */
	public static String parserList(List<User> users) {
		if (users != null) {
			StringBuffer sb = new StringBuffer("[\n");
			for (User item : users) {
				// The buffer grows past its initial "[\n" only once an item is appended, so a
				// comma goes before every item but the first. For two users the result is the
				// opening bracket, the first user, a comma, the second user, then the closing
				// bracket.
				if (sb.length() > "[\n".length()) {
					sb.append(",");
				}
				sb.append(item.toString());
			}
			sb.append("\n]");
			return sb.toString();
		}
		return "";
	}

	/*
	 * 得到用户类型（1：老师，2：家长，3：自定义注册用户，其他：空串）
	 */
	public static String getType(int type) {
		String s = "";
		switch (type) {

		case 1:
			s = "老师";
			break;
		case 2:
			s = "家长";
			break;
		case 3:
			s = "自定义注册用户";
			break;
		default:
			break;
		}
		return s;
	}

	private boolean isSelected;

	/**
	 * Returns true in every case, whatever the object's state.
	 */
	public boolean isOrdered() {
		return true;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public static User fromJsonObject(JSONObject json) throws JSONException {
		User user = new User();
		user.id = json.optLong("id");
		user.name = json.optString("name");
		user.type = json.optInt("type");
		// An absent or null classes key gives an empty list instead of null, so callers can
		// iterate clazz without a null check.
		if (!json.isNull("classes")) {
			JSONArray clazzJsonArr = json.optJSONArray("classes");
			int clazzNum = clazzJsonArr.length();
			ArrayList<Clazz> clazzs = new ArrayList<Clazz>(clazzNum);
			for (int i = 0; i < clazzNum; i++) {
				// Each array entry wraps the class data under a clazz key, which is unwrapped here
				// before parsing.
				JSONObject clazzJson = clazzJsonArr.optJSONObject(i)
						.optJSONObject("clazz");
				clazzs.add(Clazz.fromJsonObject(clazzJson));
			}
			user.clazz = clazzs;
		} else {
			user.clazz = new ArrayList<Clazz>(0);
		}
		return user;
	}
}
